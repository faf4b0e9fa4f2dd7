package nl.brileto.designtest.classiwidgets.classiInput

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputParticle
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

/**
 * An input particle of a [ClassiInputWidget]: the title on the left, the value drawn by the subclass on the right
 */
abstract class BaseParticle<T : DataStructureClassiInputParticle>(val parent: ClassiInputWidget, val data: T) {

    fun drawTitle(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(parent).toInt())
    }

    abstract fun onClick(view: View)
    abstract fun formData(formData: FormData): FormData

    /*
     * Draws the value for this particle
     */
    abstract fun drawValue(view: View)

    open fun onDestroy(view: View) {}

    open fun onReload(view: View) {}
}
