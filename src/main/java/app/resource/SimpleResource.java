package app.resource;

import g3.k_2;
import o2.v_2;

public class SimpleResource<T> implements v_2<T> {
    protected final T data;

    public SimpleResource(T data) {
        this.data = k_2.d(data);
    }

    @Override
    public void b() {
        //do nothing
    }

    @Override
    public final int c() {
        return 1;
    }

    @Override
    public Class<T> e() {
        // Unchecked cast. This is data's runtime class, which may be a subclass of T.
        return (Class<T>) data.getClass();
    }

    @Override
    public final T get() {
        return data;
    }
}
