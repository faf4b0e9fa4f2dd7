/*
 * Shows a boolean form value as a switch and submits it as the text "true" or "false". drawValue
 * builds the switch from current_value and makes a tap anywhere on the row toggle it. Each change
 * is written back to current_value, then the named widget group is cleared and the onchange link
 * opened. onClick stays empty because the row's own click listener does the toggling.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setSwitchColors
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

class CheckboxParticle(parent: ClassiInputWidget, data: DataStructureClassiInputCheckboxParticle) : BaseParticle<DataStructureClassiInputCheckboxParticle>(parent, data) {

    var current_value : Boolean = data.value

    override fun drawValue(view: View) {
        //Create a switch
        val switch = SwitchCompat(view.context)
        switch.setSwitchColors(AppColor.contrastColor(parent), AppColor("#EEEEEE"), AppColor.contrastColor(parent).makeLighter(0.2f), AppColor("#BBBBBB"))
        switch.setOnCheckedChangeListener { _, _ ->  }
        // Set before the real change listener below is attached, so restoring the stored state
        // opens no onchange link and clears no group.
        switch.isChecked = current_value
        // A tap anywhere on the row toggles the switch, which then runs the change listener set
        // just below.
        view.setOnClickListener { switch.toggle() }
        // Write changes to datastructure
        switch.setOnCheckedChangeListener { _, isChecked ->
            current_value = isChecked
            //Intent
            parent.clearWidgetsWithName(data.onfocusClearGroup)
            parent.openLink(data.onchange)
        }
        //Styling
        switch.updateLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,rightMargin = 16.convertDpToPixel(view.context),leftMargin = 16.convertDpToPixel(view.context))
        //Draw to screen
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(switch)
    }

    override fun onClick(view: View) {
        //Nothing happens when clicked
    }

    override fun formData(formData: FormData) : FormData {
        formData.put(data.submit_name, if(current_value) "true" else "false")
        return formData
    }
}
