/*
 * Draws a white stroked focus marker made of eight corner segments around a rectangle passed to
 * setFocusCircle, and removes it 1.5 seconds after the last redraw. setFocusCircle stores the
 * rectangle, starts a short value animation and invalidates. onDraw draws the corners and restarts
 * the clear timer on the main-thread handler each time it runs, so redraws from the animation keep
 * pushing the clear back. clearFocusRect nulls the rectangle, after which onDraw draws nothing.
 */
package com.imagepicker.customCamera

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class FocusCircleView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var radius: Float = 0f
    private var halfRadius: Float = 0f

    private val paint = Paint().apply {
        color = Color.WHITE       // 画笔颜色
        style = Paint.Style.STROKE        // 圆环效果
        strokeWidth = 5f                // 画笔宽度
    }

    private var focusRect: RectF? = null
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Holds the pending clear task so scheduleClear can cancel it before posting a new one, which
     * keeps at most one clear queued at a time.
     */
    private var clearRunnable = Runnable {}

    private fun scheduleClear() {
        handler.removeCallbacks(clearRunnable)
        clearRunnable = Runnable { clearFocusRect() }
        handler.postDelayed(clearRunnable, 1500)  // 1.5秒后执行清空
    }

    private fun clearFocusRect() {
        focusRect = null  // 清空 RectF
        invalidate()      // 触发重绘
    }

    private fun startPulseAnimation() {
        // Radius starts at the rectangle width divided by 1.2, then animates up to 1.5 times that
        // and back over 300 ms, invalidating on every frame. For a 120 px wide rectangle it goes
        // 100, 150, 100. A null rectangle gives 0 throughout.
        radius = (focusRect?.width() ?: 0f) / 1.2f
        halfRadius = radius / 2
        val minRadius = radius
        val maxRadius = 1.5f * radius
        val animator = ValueAnimator.ofFloat(minRadius, maxRadius, minRadius)
        animator.duration = 300 // 动画时长
        animator.addUpdateListener { animation ->
            radius = animation.animatedValue as Float
            halfRadius = radius / 2
            invalidate() // 触发重绘
        }
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        focusRect?.let {
            val size = (it.width().coerceAtMost(it.height())) // 取短边作为正方形的边长
            val centerX = it.centerX()
            val centerY = it.centerY()

            // 绘制四个角的 L 形
            val rectLeft = centerX - size / 2
            val rectTop = centerY - size / 2
            val cornerLength = size / 3f
            // 角标所在方框的边长为 cornerLength 的 5 倍
            val rectRight = rectLeft + cornerLength * 5
            val rectBottom = rectTop + cornerLength * 5

            canvas.drawLine(rectLeft, rectTop, rectLeft + cornerLength, rectTop, paint)
            canvas.drawLine(rectLeft + cornerLength * 4, rectTop, rectRight, rectTop, paint)
            canvas.drawLine(rectRight, rectTop, rectRight, rectTop + cornerLength, paint)
            canvas.drawLine(rectRight, rectTop + cornerLength * 4, rectRight, rectBottom, paint)
            canvas.drawLine(rectRight, rectBottom, rectRight - cornerLength, rectBottom, paint)
            canvas.drawLine(rectRight - cornerLength * 4, rectBottom, rectLeft, rectBottom, paint)
            canvas.drawLine(rectLeft, rectBottom, rectLeft, rectBottom - cornerLength, paint)
            canvas.drawLine(rectLeft, rectBottom - cornerLength * 4, rectLeft, rectTop, paint)
            scheduleClear()
        }
    }

    // 更新焦点矩形并触发重绘
    fun setFocusCircle(rect: RectF) {
        focusRect = rect
        startPulseAnimation()
        invalidate() // 触发重绘
    }
}
