package com.bralarex.zhuoshixiongwxhfds.CustomView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * Circles that grow from the initial to the maximum radius and fade out, a new one every
 * third of the duration, while the view is started.
 */
class WaveView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var initialRadius = 0f
    private var maxRadius = 0f
    private var duration = 2000L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val waveStartTimes = ArrayList<Long>()
    private var running = false

    private val createWave = object : Runnable {
        override fun run() {
            if (running) {
                waveStartTimes.add(SystemClock.uptimeMillis())
                invalidate()
                postDelayed(this, duration / 3)
            }
        }
    }

    fun setInitialRadius(radius: Float) {
        initialRadius = radius
    }

    fun setMaxRadius(radius: Float) {
        maxRadius = radius
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setStyle(style: Paint.Style) {
        paint.style = style
    }

    fun setColor(color: Int) {
        paint.color = color
    }

    fun start() {
        if (!running) {
            running = true
            createWave.run()
        }
    }

    /** May be called from any thread. */
    fun stop() {
        post {
            running = false
            removeCallbacks(createWave)
            waveStartTimes.clear()
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val now = SystemClock.uptimeMillis()
        waveStartTimes.removeAll { now - it >= duration }
        val alpha = paint.alpha
        for (startTime in waveStartTimes) {
            val fraction = (now - startTime).toFloat() / duration
            paint.alpha = ((1 - fraction) * alpha).toInt()
            canvas.drawCircle(width / 2f, height / 2f, initialRadius + (maxRadius - initialRadius) * fraction, paint)
        }
        paint.alpha = alpha
        if (waveStartTimes.isNotEmpty()) {
            postInvalidateDelayed(16)
        }
    }
}
