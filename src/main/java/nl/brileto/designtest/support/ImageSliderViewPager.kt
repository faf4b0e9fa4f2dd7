/*
 * Wraps ViewPager touch handling so that an IllegalArgumentException thrown during a gesture is
 * logged instead of propagating.
 */
package nl.brileto.designtest.support

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class ImageSliderViewPager : ViewPager {

    constructor(context: Context) : super(context){
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        }
        catch(exception: IllegalArgumentException) {
            Log.e("VIEW PAGER", "Error in the on touch event of the view pager of the image gallery", exception)
           false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        }
        catch(exception: IllegalArgumentException) {
            Log.e("VIEW PAGER", "Error in the on intercept touch event of the view pager of the image gallery", exception)
            false
        }
    }
}
