/*
 * Renders a text field paired with a switch. While the switch is on, the field shows and submits
 * the parent value instead of the user's own text. The entered value and the override flag live in
 * two mutable fields. Both the switch listener and the popup editor listener write them, and
 * formData reads them at submit time. Each change from either control is pushed into a
 * DebounceHolder set to 500 ms, whose subscriber opens the onchange link. configureView must run
 * first, because it subscribes to that holder and calls updateState to install both listeners.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import java.util.concurrent.TimeUnit

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputTextOverridableWidget
import nl.brileto.designtest.elements.PopupEdittext
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setSwitchColors
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DebounceHolder

import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiInputTextOverridableWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    /**
     * Parsed once from obj; the title, styles, format, keyboard, placeholder, parent value and the
     * two submit names all come from here.
     */
    private val data = DataStructureClassiInputTextOverridableWidget(obj)

    /**
     * Start from the JSON values and are then changed only by the two listeners installed in
     * updateState.
     */
    private var currentValue = data.valueText
    private var currentOverride = data.valueOverride

    private val tabswitchObservable = DebounceHolder<String>(500, TimeUnit.MILLISECONDS)

    /**
     * Computed once at construction, so later edits to currentValue or currentOverride do not
     * change it. Because Boolean.hashCode gives 1231 for true and 1237 for false, the override
     * term adds 1231000 or 1237000.
     */
    override var contentHash: Int =
        data.submitNameText.hashCode() + currentValue.hashCode() + currentOverride.hashCode() * 1000

    /**
     * Holds the user's own text while the override is on, so switching the override off can
     * restore it.
     */
    var resetValue = data.valueText

    override fun configureView(view: View) {
        customSeparator = Widget.SeparatorSettings.padding()

        // The subscriber fires for the "run_onchange" events emitted by both listeners in
        // updateState.
        tabswitchObservable.subscribe {
            AlmaLog.d("ONCHANGE")
            openLink(data.onchange)
        }

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(data.title.length > 0)
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.label_title).text = data.titleOverride
        view.findViewById<TextView>(R.id.label_title).setWidgetStyle(data.titleOverride_style(this))

        // Tapping anywhere on the row opens the input popup, not only the field itself.
        view.setOnClickListener({
            view.findViewById<PopupEdittext>(R.id.inputField).openPopup()
        })

        view.findViewById<PopupEdittext>(R.id.inputField).setFormatType(data.formatName, data.formatType)
        view.findViewById<PopupEdittext>(R.id.inputField).setMaxLines(if (data.multiline) Int.MAX_VALUE else 1)
        // A blank placeholder, including one of only spaces, is replaced by "-" so the empty field
        // still shows something.
        view.findViewById<PopupEdittext>(R.id.inputField).setHint(if (!data.placeholder.isBlank()) data.placeholder else "-")
        view.findViewById<PopupEdittext>(R.id.inputField).setHintTextColor(AppColor.editable(this).toInt())
        view.findViewById<PopupEdittext>(R.id.inputField).textColor = AppColor.textColor(this).toInt()
        view.findViewById<PopupEdittext>(R.id.inputField).textSize = 18F
        view.findViewById<PopupEdittext>(R.id.inputField).background = ColorDrawable(AppColor.transparent().toInt())

        view.findViewById<PopupEdittext>(R.id.inputField).setKeyboardType(data.keyboardType, data.multiline, false)

        AlmaLog.d("Focus ${view.findViewById<PopupEdittext>(R.id.inputField).hasFocus()}")

        updateState(view)

        view.findViewById<SwitchCompat>(R.id.checkbox).setSwitchColors(
            AppColor.contrastColor(this),
            AppColor("#EEEEEE"),
            AppColor.contrastColor(this).makeLighter(0.2F),
            AppColor("#BBBBBB")
        )
    }

    /**
     * Syncs the switch and field with the current fields, then wires the two listeners that keep
     * them in step.
     */
    private fun updateState(view: View) {
        // detach the previous listener so restoring the checked state doesn't trigger it
        view.findViewById<SwitchCompat>(R.id.checkbox).setOnCheckedChangeListener({ _, _ -> })

        view.findViewById<SwitchCompat>(R.id.checkbox).isChecked = currentOverride
        // With the override on, the field shows the parent value; otherwise it shows the user's
        // own value.
        if (currentOverride) {
            view.findViewById<PopupEdittext>(R.id.inputField).setSubmitText(data.parentValueText)
        } else {
            view.findViewById<PopupEdittext>(R.id.inputField).setSubmitText(currentValue)
        }

        view.findViewById<SwitchCompat>(R.id.checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (currentOverride != isChecked) {
                currentOverride = isChecked
                if (isChecked) {
                    // Saves what the field shows before it is replaced by the parent value.
                    resetValue = view.findViewById<PopupEdittext>(R.id.inputField).submitValue
                    currentValue = data.parentValueText

                    view.findViewById<PopupEdittext>(R.id.inputField).setSubmitText(data.parentValueText)
                    view.findViewById<PopupEdittext>(R.id.inputField).clearFocus()
                    view.findViewById<PopupEdittext>(R.id.inputField).invalidate()
                } else {
                    // Switching off restores the text saved when the override was switched on.
                    view.findViewById<PopupEdittext>(R.id.inputField).setSubmitText(resetValue)
                    currentValue = resetValue
                    view.findViewById<PopupEdittext>(R.id.inputField).invalidate()
                }
                tabswitchObservable.onNext("run_onchange")

                activity?.let { it.hideKeyboard() }
            }
        }

        view.findViewById<PopupEdittext>(R.id.inputField).setNewPopupUpdateValueListener(object : PopupEdittext.OnPopupUpdateValue {
            override fun onNewValue(s: String) {
                // Entering exactly the parent value turns the override on. For example, if the
                // parent value is "Utrecht", typing "Utrecht" sets the switch. Entering anything
                // else while the switch is on turns it off.
                if (s == data.parentValueText) {
                    currentOverride = true
                    view.findViewById<SwitchCompat>(R.id.checkbox).isChecked = true
                } else if (view.findViewById<SwitchCompat>(R.id.checkbox).isChecked) {
                    currentOverride = false
                    view.findViewById<SwitchCompat>(R.id.checkbox).isChecked = false
                }
                currentValue = s

                tabswitchObservable.onNext("run_onchange")
            }
        })
    }

    override fun formData(): FormData {
        return super.formData().apply {
            // The parent value is submitted while the override is on, whatever the field held. The
            // flag is submitted as the string "true" or "false".
            put(data.submitNameText, if (currentOverride) data.parentValueText else currentValue)
            put(data.submitNameOverride, if (currentOverride) "true" else "false")
        }
    }

    override fun viewResourceIdentifier() = R.layout.classi_input_text_overridable_widget

}
