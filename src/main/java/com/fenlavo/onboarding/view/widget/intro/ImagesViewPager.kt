package com.fenlavo.onboarding.view.widget.intro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The intro's images as swipeable pages that also turn by themselves every SLIDE_MS, wrapping
 * after the last.
 */
class ImagesViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private val slide = Runnable {
        val count = adapter?.count ?: 0
        if (count > 1) currentItem = (currentItem + 1) % count
        schedule()
    }

    fun setDrawables(drawables: IntArray) {
        adapter = ImagesAdapter(drawables)
        schedule()
    }

    /**
     * Holds the current image for a whole SLIDE_MS from now.
     */
    fun pause() = schedule()

    private fun schedule() {
        removeCallbacks(slide)
        if ((adapter?.count ?: 0) > 1) postDelayed(slide, SLIDE_MS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(slide)
        super.onDetachedFromWindow()
    }

    private class ImagesAdapter(private val drawables: IntArray) : PagerAdapter() {

        override fun getCount(): Int = drawables.size

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            ImageView(container.context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageResource(drawables[position])
                container.addView(this)
            }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    companion object {
        const val SLIDE_MS = 3000L
    }
}
