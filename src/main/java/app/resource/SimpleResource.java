/*
 * Wraps one non-null object as a Glide resource that always reports a size of 1 and frees nothing
 * on recycle.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class SimpleResource<T> implements Resource<T> {
    protected final T data;

    public SimpleResource(T data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {
        //do nothing
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public Class<T> getResourceClass() {
        // Reports the wrapped object's runtime class, cast unchecked to Class<T>.
        return (Class<T>) data.getClass();
    }

    @Override
    public final T get() {
        return data;
    }
}
