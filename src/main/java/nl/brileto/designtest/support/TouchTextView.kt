/*
 * Maps a touch on a TextView to the clickable span under it in the given spannable. A press
 * highlights the span's range and a release runs its click. Other actions, views that are not
 * TextViews, and touches that miss every link are left unconsumed.
 */
package nl.brileto.designtest.support

import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

class TouchTextView(var spannable: Spannable) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) return false

        if (v !is TextView) return false
        var x = event.x.toInt()
        var y = event.y.toInt()

        // Removing the padding and adding the scroll turns view coordinates into the layout
        // coordinates that the text lines use.
        x -= v.totalPaddingLeft
        y -= v.totalPaddingTop

        x += v.scrollX
        y += v.scrollY

        val layout = v.layout
        val line = layout.getLineForVertical(y)

        val offset = layout.getOffsetForHorizontal(line,x.toFloat())

        // When several spans overlap at the offset, only the first one found is used.
        val links:Array<ClickableSpan> = spannable.getSpans(offset,offset,ClickableSpan::class.java)

        if (links.isNotEmpty())
        {
            if (action == MotionEvent.ACTION_DOWN)
            {
                spannable.also {
                    Selection.setSelection(
                            it,
                            spannable.getSpanStart(links[0]),
                            spannable.getSpanEnd(links[0])
                    )}
            }
            else if (action == MotionEvent.ACTION_UP)
            {
                links[0].onClick(v)
            }
            return true
        }
        else
        {
            // Clears any highlight left over from an earlier press.
            Selection.removeSelection(spannable)
            return false
        }
    }

}
