/*
 * Extends the swipe library's layout so that at most one listener registered through
 * setSwipeListener is attached at a time, each call replacing the previous one.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import com.daimajia.swipe.SwipeLayout

class CustomSwipeLayout(context: Context, attr: AttributeSet) : SwipeLayout(context,attr) {

    var prev: SwipeListener? = null

    fun setSwipeListener(s: SwipeListener) {
        prev?.let {
            removeSwipeListener(it)
            prev = null
        }

        addSwipeListener(s)
        prev = s
    }
}
