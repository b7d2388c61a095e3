/*
 * Rating bar that meets the Yandex Mobile Ads Rating interface by forwarding getRating and
 * setRating to AppCompatRatingBar, so the ads SDK can show a native ad's rating in this widget.
 */
package com.fenlavo.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.yandex.mobile.ads.nativeads.Rating;

public class YandexRatingView extends AppCompatRatingBar implements Rating {

    public YandexRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public float getRating() {
        return super.getRating();
    }

    @Override
    public void setRating(float rating) {
        super.setRating(rating);
    }

}
