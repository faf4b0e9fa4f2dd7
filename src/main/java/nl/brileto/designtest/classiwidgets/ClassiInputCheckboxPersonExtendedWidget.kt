/*
 * Shows a tappable person row with an image, a title, a circular checkmark and a strip of small
 * icon buttons, built from a JSON widget description. The JSON is parsed into data once, and
 * current_value starts from it. Each tap flips current_value, redraws the checkmark and calls
 * openLink with the onchange value. The icon strip is rebuilt on every configureView. formData
 * reports the state under the submit name as "true" or "false".
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxPersonExtendedWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.isVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInputCheckboxPersonExtendedWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiInputCheckboxPersonExtendedWidget(obj)

    /**
     * Outlives the view, so re-binding keeps the user's toggle instead of resetting to data.value.
     */
    var current_value: Boolean = data.value

    override fun viewResourceIdentifier() = R.layout.classi_input_checkbox_person_extended_widget
    override fun configureView(view: View) {
        customSeparator = SeparatorSettings(84f, 16f)
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        updateCheckmark(view)

        view.setOnClickListener {
            current_value = !current_value
            updateCheckmark(view)
            openLink(data.onchange)
        }

        // Clearing first stops icons from piling up when configureView runs again on the same
        // view.
        view.findViewById<LinearLayout>(R.id.icons).removeAllViews()
        // Each icon entry becomes a CircleButton with inner size 12, outer size 16 and elevation
        // 5, set up through setIconParticle with this widget.
        val iconviews = data.icons.map { CircleButton(view.context, null).apply { this.inner_size = 12f ; this.outer_size = 16f ; this.setIconParticle(it, this@ClassiInputCheckboxPersonExtendedWidget) ; ViewCompat.setElevation(this, 5f)} }
        // each icon is followed by a small spacer view
        val spacerViews = iconviews.map { View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10) } }
        // zip pairs icon i with spacer i, and each pair is added icon first, so two icons give
        // four children: icon, spacer, icon, spacer, with a trailing spacer.
        for (ip in (iconviews).zip(spacerViews) ) { listOf(ip.first, ip.second).forEach { view.findViewById<LinearLayout>(R.id.icons).addView(it) } }
        // An empty icon list hides the strip instead of leaving an empty container.
        view.findViewById<LinearLayout>(R.id.icons).isVisibleBool = iconviews.isNotEmpty()

        view.setRipple(this)
    }

    private fun updateCheckmark(view: View) {
        if (current_value == true) {
            view.findViewById<ImageHolder>(R.id.checkbox).setIcon("cl_checkbox_circle_fill", 24, AppColor.contrastColor(this))
        } else {
            view.findViewById<ImageHolder>(R.id.checkbox).setIcon("cl_checkbox_circle", 24, AppColor.contrastColor(this))
        }
    }

    override fun getSubmitName() = data.submit_name

    override fun formData(): FormData {
        // The local data hides the data field; the checkbox value is added to the parent's form
        // data.
        val data = super.formData()
        data.put(getSubmitName(), if (current_value == true) "true" else "false")
        return data
    }

}
