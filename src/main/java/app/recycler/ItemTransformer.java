/*
 * Contract for changing an item view's appearance, given the view and the RecyclerView that holds
 * it.
 */
package app.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface ItemTransformer {
    void transformPage(@NonNull View page, @NonNull RecyclerView parent);
}
