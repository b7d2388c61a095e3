/*
 * Stand-in for the Yandex ads SDK's native ad rating (the SDK is not served): the rating view a
 * native ad fills.
 */
package com.yandex.mobile.ads.nativeads

interface Rating {
    fun getRating(): Float
    fun setRating(rating: Float)
}
