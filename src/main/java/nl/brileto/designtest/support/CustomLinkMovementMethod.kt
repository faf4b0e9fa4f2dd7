/*
 * Lets the owner intercept taps on URL links in a TextView: on a finger lift it finds the URLSpan
 * under the touch point and offers its url to the callback. If the callback returns true the event
 * ends there; otherwise LinkMovementMethod handles it as usual.
 */
package nl.brileto.designtest.support

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Hands a tapped link to [OnLinkClick] instead of opening it; when that does not take it, the link opens as usual.
 */
class CustomLinkMovementMethod : LinkMovementMethod() {
    private var onLinkClick: OnLinkClick? = null

    interface OnLinkClick {
        fun onClick(callback: String): Boolean
    }

    fun setOnLinkClick(onLinkClick: OnLinkClick) {
        this.onLinkClick = onLinkClick
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Turns the touch point into layout coordinates by removing the padding and adding the
            // scroll, so the line and character offset match the text shown.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
            if (link != null && onLinkClick?.onClick(link.url) == true) {
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
