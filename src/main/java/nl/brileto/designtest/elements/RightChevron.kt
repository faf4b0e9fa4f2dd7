/*
 * Shows a black right-pointing chevron icon at size 20, set once in the constructor.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import nl.brileto.designtest.utilities.AppColor

class RightChevron : ImageHolder {
    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        setChevron(AppColor.black())
    }

    private fun setChevron(color: AppColor) {
        setIcon("md-chevron-right", 20, color)
    }
}
