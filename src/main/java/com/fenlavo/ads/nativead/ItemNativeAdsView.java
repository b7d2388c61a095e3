/*
 * Native ad view whose refresh reloads the ad by calling the inherited loadAd with true; detaching
 * only defers to the parent view.
 */
package com.fenlavo.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;

import ads.NativeAdsView;

public class ItemNativeAdsView extends NativeAdsView {

    public ItemNativeAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refresh() {
        loadAd(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
