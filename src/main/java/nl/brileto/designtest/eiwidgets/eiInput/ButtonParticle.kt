/*
 * Renders a boolean input as a toggle button whose look switches between an active and an inactive
 * style, and submits the flag as a true/false string. drawValue inflates the button layout into
 * the value holder. Each click then flips currentValue, restyles the button, fires the onchange
 * link and re-runs the validators. currentValue is the one piece of state shared by isValid,
 * formData and the drawing code.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.android.synthetic.main.ei_input_button_particle.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputButtonParticle
import nl.brileto.designtest.extensions.ButtonObject
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setButtonObject
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.extensions.toTrueOrFalseString
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.margin

class ButtonParticle(parent: EiInputWidget, data: DataStructureEiInputButtonParticle) : BaseParticle<DataStructureEiInputButtonParticle>(parent, data) {

    /**
     * Seeded from data.value and changed only by the button click listener. isValid, formData,
     * drawButton and runValidators all read it.
     */
    private var currentValue: Boolean = data.value

    override fun isValid(): Boolean = data.validators.isValidBoolean(currentValue) == null

    override fun formData(formData: FormData): FormData {
        val id = data.submit_name
        formData.put(id, currentValue.toTrueOrFalseString())
        return formData
    }

    override fun drawValue(view: View) {
        hideTitle(view)

        resetMarginValue(view)
        // After resetMarginValue the holder's margin is forced to zero, so the button sits in the
        // value holder with no margin.
        val params = (view.findViewById<LinearLayout>(R.id.value_holder_linear).layoutParams) as ConstraintLayout.LayoutParams
        params.margin = 0
        view.findViewById<LinearLayout>(R.id.value_holder_linear).layoutParams = params

        val scope = view.context.inflate(R.layout.ei_input_button_particle)

        //set up the button gui
        scope.button_title.setText(data.title)
        scope.button_title.setTextColor(AppColor.textColor(parent).toInt())
        // The title style is copied with only the font size forced to 12; its other fields stay as
        // configured.
        scope.button_title.setWidgetStyle(data.title_style(parent).copy(font_size = 12))

        runValidators(scope)

        drawButton(scope)

        // The value flips first so that drawButton, the onchange link and the validators all see
        // the new state.
        scope.button.setOnClickListener {
            currentValue = !currentValue
            drawButton(scope)
            parent.openLink(data.onchange, scope.button_title)
            runValidators(scope)
        }

        // Clearing the holder before adding means a redraw replaces the previous button instead of
        // stacking a second one.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(scope)
    }

    private fun runValidators(scope: View) {
        // The title gets an "Invalid value" error whenever isValidBoolean returns a non-null
        // message for currentValue. Otherwise the error is cleared. In both cases the parent is
        // notified through broadCastUpdate.
        if (scope.button_title != null) {
            if (data.validators.isValidBoolean(currentValue) == null) {
                scope.button_title.error = null
            } else {
                scope.button_title.error = "Invalid value"
            }
            data.validators.broadCastUpdate(parent)
        }
    }

    private fun drawButton(scope: View) {
        // Picks buttonActive when currentValue is true and buttonInactive when it is false. The
        // chosen style must be non-null, or this throws.
        val style = (if(currentValue) data.buttonActive else data.buttonInactive)!!

        // Default colours invert with the state. Active uses the base colour behind
        // background-coloured text; inactive uses the background colour behind text-coloured text.
        // Style colours override either default, and the border always follows the text colour.
        val defaultTextColor = if(currentValue) AppColor.backgroundColor(parent) else AppColor.textColor(parent)
        val defaultButtonColor = if(currentValue) AppColor.baseColor(parent) else AppColor.backgroundColor(parent)
        scope.button.setButtonObject(ButtonObject(
                leftIcon = style.icon,
                text = style.title,
                backgroundColor = style.backgroundColor ?: defaultButtonColor,
                textColor = style.textColor ?: defaultTextColor,
                minHeightDp = 10f,
                borderColor = style.textColor ?: defaultTextColor,
                borderWidth = 2), context = scope.button.context)
    }

    override fun onClick(view: View) {
    }
}
