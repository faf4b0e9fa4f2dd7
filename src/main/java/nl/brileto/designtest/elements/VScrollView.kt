/*
 * A vertical ScrollView that forwards each touch it handles or intercepts to the
 * HorizontalScrollView in sv before handling the touch itself.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import android.widget.ScrollView

class VScrollView : ScrollView {
    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    /**
     * Must be set before any touch reaches this view, because both overrides dereference it with
     * !!.
     */
    var sv: HorizontalScrollView? = null

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        sv!!.dispatchTouchEvent(ev)
        return super.onTouchEvent(ev)

    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        sv!!.onInterceptTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)

    }
}
