/*
 * Extends the paywall widget with a Lottie animation. The view inflates the paywall layout and
 * binds the animation view, sending load failures to a stack-trace logger. After the base class
 * binds a product successfully, it starts a background task. That task picks an animation source,
 * and the result callback applies it to the animation view.
 */
package com.fenlavo.common.view.widget.billing

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.base.AppInitializer
import app.keys.AppKeys
import base.R
import com.airbnb.lottie.LottieAnimationView
import com.fenlavo.billing.widget.PaywallView
import app.billing.model.Product
import app.billing.SubscriptionManager
import app.task.CoroutineTask

open class AnimatedPayWallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PaywallView(context, attrs, defStyleAttr) {

    protected lateinit var lottieView: LottieAnimationView

    override fun inflateLayout() {
        orientation = VERTICAL
        val view = inflate(context, R.layout.paywall_view, this)
        bindViews(view)
    }

    override fun bindData(product: Product?): Boolean {
        val success = super.bindData(product)
        // The animation is requested only when the base binding reports success. A failed bind
        // leaves the animation view untouched.
        if (success) loadAnimation(product)
        return success
    }

    override fun bindViews(view: View) {
        super.bindViews(view)
        lottieView = view.findViewById(R.id.paywall_media_view)
        lottieView.setFailureListener {
            logError(it)
        }
    }

    protected open fun loadAnimation(product: Product?) {
        object : CoroutineTask<Pair<Int, String?>>() {

            /**
             * The pair's first element tags the second: 0 means a URL and 1 means raw JSON. A
             * non-empty URL from the current paywall wins. Otherwise the JSON from the AppKeys
             * session is used, even if it is null.
             */
            override suspend fun doInBackground(): Pair<Int, String?> {
                val session = SubscriptionManager.paywall
                val animationUrl = session?.animationUrl()
                return if (!animationUrl.isNullOrEmpty()) {
                    Pair(0, animationUrl)
                } else {
                    val json = AppInitializer.getInstance()
                        .getSessionAs(AppKeys::class.java).animationJson()
                    Pair(1, json)
                }
            }

            override fun onResult(data: Pair<Int, String?>) {
                val value = data.second
                // A null or empty source sets nothing, so any animation already loaded stays.
                if (value.isNullOrEmpty()) return

                when (data.first) {
                    0 -> lottieView.setAnimationFromUrl(data.second)
                    1 -> lottieView.setAnimationFromJson(data.second)
                }
            }

        }.execute()
    }

    companion object {

        private fun logError(t: Throwable) {
            t.printStackTrace()
        }
    }
}
