package com.fenlavo.view.widget.shaper

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.RectF

/**
 * The rounded-rectangle switch: a track between the view's paddings with corners of radius, filled
 * with the state's colour, under it the shadow and a press halo whose spread follows the progress
 * (0 to radius), over it the stroke. The first layout starts the idle loop when blur is on.
 */
internal class RoundRectSwitch(view: SwitchView, context: Context, attributes: TypedArray) :
    BaseSwitch(view, context, attributes) {

    private val track = RectF()

    init {
        createRenderer()
    }

    override fun layoutView(currentX: Int, currentY: Int, width: Int, height: Int) {
        track.set(
            view.paddingLeft.toFloat(), view.paddingTop.toFloat(),
            (width - view.paddingRight).toFloat(), (height - view.paddingBottom).toFloat()
        )
        if (!laidOut) startIdleAnimation()
    }

    override fun draw(canvas: Canvas) {
        val corner = radius.toFloat()
        if (isShadowEnabled()) canvas.drawRoundRect(track, corner, corner, shadowPaint)
        if (progress > 0f) {
            val spread = progress / 2f
            canvas.drawRoundRect(
                track.left - spread, track.top - spread, track.right + spread, track.bottom + spread,
                corner + spread, corner + spread, outlinePaint
            )
        }
        canvas.drawRoundRect(track, corner, corner, fillPaint)
        if (hasStroke) canvas.drawRoundRect(track, corner, corner, strokePaint)
    }
}
