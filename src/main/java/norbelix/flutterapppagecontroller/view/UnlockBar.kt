package norbelix.flutterapppagecontroller.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import norbelix.flutterapppagecontroller.R

/**
 * A bar whose square thumb the user drags from the left end to the right end to unlock. Let go
 * before the end and the thumb goes back to the start.
 */
class UnlockBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnUnLockListener {
        fun onUnLock()
    }

    private var listener: OnUnLockListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var thumbX = 0f
    private var downX = 0f

    fun setOnUnLockListener(listener: OnUnLockListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val end = (width - height).toFloat()
        when (event.actionMasked) {
            // The slide starts only on the thumb.
            MotionEvent.ACTION_DOWN -> if (event.x > height) return false else downX = event.x
            MotionEvent.ACTION_MOVE -> thumbX = (event.x - downX).coerceIn(0f, end)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (thumbX >= end) listener?.onUnLock()
                thumbX = 0f
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val size = height.toFloat()
        paint.color = Color.DKGRAY
        canvas.drawRect(0f, 0f, width.toFloat(), size, paint)
        paint.color = Color.WHITE
        paint.textSize = size / 3
        canvas.drawText(context.getString(R.string.unlock), size * 1.2f, size * 0.6f, paint)
        paint.color = Color.rgb(0xF5, 0x7C, 0x00)
        canvas.drawRect(thumbX, 0f, thumbX + size, size, paint)
    }
}
