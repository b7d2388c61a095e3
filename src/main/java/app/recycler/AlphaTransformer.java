/*
 * Sets an item's opacity and both of its scale axes to one value, which shrinks linearly as the
 * item moves sideways away from the parent's center.
 */
package app.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class AlphaTransformer implements ItemTransformer {

    private float shiftFactor = 0.0017f;

    @Override
    public void transformPage(@NonNull View page, @NonNull RecyclerView parent) {
        // Fade the item with the distance of its center from the parent's center
        final float nonZeroPosition = 0.5f * page.getWidth();
        final float centerPosition = 0.5f * parent.getWidth();
        // scale holds the x a centered item would have. A page 200 wide in a parent 1000 wide
        // gives 400; at x 700, distX is 300 and alpha is 1 - 300*0.0017 = 0.49.
        float scale = centerPosition - nonZeroPosition;
        float distX = Math.abs(scale - page.getX());
        float alpha = 1 - distX * shiftFactor;

        page.setAlpha(alpha);

        ViewCompat.setScaleX(page, alpha);
        ViewCompat.setScaleY(page, alpha);
    }
}
