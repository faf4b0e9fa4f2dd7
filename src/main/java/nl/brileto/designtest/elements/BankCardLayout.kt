/*
 * A LinearLayout that sets its own height from its width during measuring. It keeps a fixed aspect
 * ratio whatever height the parent offers.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class BankCardLayout (context: Context, attr: AttributeSet )
    : LinearLayout ( context , attr  ) {

    // Height follows the width in the proportions of a bank card
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, a 1000 px width gives a 630 px height. The width's measure mode is reused
        // for the height.
        val height = ( View.MeasureSpec.getSize(widthMeasureSpec) * 0.63f ).toInt()
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(widthMeasureSpec)) )
    }
}
