/*
 * Renders a boolean input as a labelled switch and submits the flag as "true" or "false".
 * drawValue inflates the switch layout, colours it, sets its state from currentValue and only then
 * attaches a listener. Each later toggle updates currentValue, fires the onchange link and re-runs
 * the validators, which mark the label text when the value is rejected.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.graphics.Typeface
import android.view.View

import kotlinx.android.synthetic.main.ei_input_checkbox_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputCheckboxParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setSwitchColors
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

class CheckboxParticle(parent: EiInputWidget, data: DataStructureEiInputCheckboxParticle) : BaseParticle<DataStructureEiInputCheckboxParticle>(parent, data) {

    /**
     * Starts from data.value and is written only by the switch listener. isValid, formData and
     * runValidators read it.
     */
    private var currentValue: Boolean = data.value
    override fun isValid(): Boolean {
        return data.validators.isValidBoolean(currentValue) == null
    }

    override fun onClick(view: View) {
    }

    override fun formData(formData: FormData): FormData {
        val id = data.submit_name
        formData.put(id, if (currentValue) "true" else "false")
        return formData
    }

    override fun drawValue(view: View) {
        hideTitle(view)

        resetMarginValue(view)


        data.validators.isValidBoolean(currentValue)
        data.validators.broadCastUpdate(parent)
        val scope = view.context.inflate(R.layout.ei_input_checkbox_widget)

        scope.checkbox_text.text = data.title
        scope.checkbox_text.setTextColor(AppColor.textColor(parent).toInt())
        scope.checkbox_text.typeface = Typeface.DEFAULT

        runValidators(scope)



        val switch = scope.checkbox_switch

        // Built from the app contrast colour, two fixed greys and a contrast colour lightened by
        // 0.2; setSwitchColors decides which part each one paints.
        switch.setSwitchColors(
                AppColor.contrastColor(parent),
                AppColor("#EEEEEE"),
                AppColor.contrastColor(parent).makeLighter(0.2f),
                AppColor("#BBBBBB")
        )


        scope.checkbox_switch.setOnCheckedChangeListener { compoundButton, b ->

        }

        // The checked state is set while only the empty listener is attached, so showing the
        // initial value does not fire onchange. The real listener is attached on the next line.
        scope.checkbox_switch.isChecked = currentValue
        scope.checkbox_switch.setOnCheckedChangeListener { compoundButton, b ->
            currentValue = b
            parent.openLink(data.onchange)
            runValidators(scope)
        }

        replaceValueViews(view, scope)
    }

    /**
     * Sets or clears the label's error from isValidBoolean for currentValue, then broadcasts the
     * validator update to the parent. Nothing happens when the label view is absent.
     */
    private fun runValidators(scope: View) {
        if (scope.checkbox_text != null) {
            if (data.validators.isValidBoolean(currentValue) == null) {
                scope.checkbox_text.error = null
            } else {
                scope.checkbox_text.error = "Invalid value"
            }
            data.validators.broadCastUpdate(parent)
        }
    }
}
