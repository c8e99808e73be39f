/*
 * Renders a remotely loaded SVG scaled to fit and centred in the view, then shades the uncovered
 * margins with 30 percent black. loadFromUrl fetches and parses the SVG on a new thread, stores it
 * and posts an invalidate back to the main thread. onDraw then scales the picture by the smaller
 * of the width and height ratios and draws the mask bands around the scaled content.
 */
package com.imagepicker.customCamera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.caverock.androidsvg.SVG

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlin.math.min

class OverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var svgPicture: SVG?= null
    private val paint = Paint().apply {
        color = Color.BLACK
        alpha = (0.3f * 255).toInt() // 透明度
    }

    /**
     * The content size arrives in view pixels. The top and bottom bands span the full width, while
     * the left and right bands cover only the content's height, so the four rectangles never
     * overlap.
     */
    private fun drawOutsideMask(canvas: Canvas, viewWidth: Float, viewHeight: Float, contentWidth: Float, contentHeight: Float) {

        // 上方遮罩
        if (contentHeight < viewHeight) {
            canvas.drawRect(0f, 0f, viewWidth, (viewHeight - contentHeight) / 2 , paint)
        }
        // 下方遮罩
        if (contentHeight < viewHeight) {
            canvas.drawRect(0f,(viewHeight + contentHeight) / 2, viewWidth, viewHeight, paint)
        }
        // 左方遮罩
        if (contentWidth < viewWidth) {
            canvas.drawRect(0f, (viewHeight - contentHeight) /2, (viewWidth - contentWidth) / 2, (viewHeight + contentHeight) / 2 , paint)
        }
        // 右方遮罩
        if (contentWidth < viewWidth) {
            canvas.drawRect( (viewWidth + contentWidth) / 2, (viewHeight - contentHeight) /2, viewWidth, (viewHeight + contentHeight) / 2, paint)
        }
    }

    fun loadFromUrl(urlString: String) {
        Thread{ loadSvgRemote(urlString) }.start()
    }

    private fun loadSvgRemote(urlString: String) {
        try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connect()

            // Only an HTTP 200 replaces svgPicture. Any other status, or any exception, is logged
            // and leaves the previous picture in place.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream: InputStream = connection.inputStream
                svgPicture = inputStream.use { SVG.getFromInputStream(it) }
                post { invalidate() } // 刷新视图
            } else {
                Log.e("SVG Load Error", "Response Code: ${connection.responseCode}")
            }
            connection.disconnect()
        } catch (e: Exception) {
            Log.e("SVG Load Error", "Error loading remote SVG: ${e.message}")
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()

        val contentWidth = svgPicture?.documentWidth ?: 0f
        val contentHeight = svgPicture?.documentHeight ?: 0f
        // Fit scale example: a 1080 by 1920 view with a 100 by 100 SVG gives min(10.8, 19.2) =
        // 10.8, so the content becomes 1080 px square.
        val svgScale = min(viewWidth / contentWidth, viewHeight / contentHeight)

        // 绘制内容
        canvas.save()
        canvas.scale(svgScale, svgScale)  // 缩放 SVG 内容
        // The offset is divided by svgScale because it is applied after scaling and is therefore
        // in SVG units. In the example above, the vertical offset is (1920 - 1080) / 2 / 10.8,
        // about 38.9, which lands the content 420 px from the top.
        canvas.translate(
            (viewWidth - contentWidth * svgScale) / 2 / svgScale,
            (viewHeight - contentHeight * svgScale) / 2 / svgScale
        )
        svgPicture?.let { canvas.drawPicture(it.renderToPicture()) }
        canvas.restore()

        drawOutsideMask(canvas, viewWidth, viewHeight, contentWidth * svgScale, contentHeight * svgScale)
    }
}
