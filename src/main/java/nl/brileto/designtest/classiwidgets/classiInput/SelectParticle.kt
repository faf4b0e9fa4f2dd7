/*
 * Renders a single-choice form value inside a ClassiInputWidget row and lets the user change it
 * through a full-screen option list. drawValue shows the title of the option whose value matches
 * current_value, or a lighter placeholder when nothing is chosen. onClick opens a dialog whose
 * list is filled shortly afterwards. Tapping an option stores its value and title, then asks the
 * parent to redraw, clear a validity group and follow a link, and closes the dialog. formData
 * submits current_value under data.submit_name.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputSelectParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager

class SelectParticle (parent: ClassiInputWidget, data: DataStructureClassiInputSelectParticle): BaseParticle<DataStructureClassiInputSelectParticle>(parent, data) {

    /**
     * Holds the most recently opened popup so the back button and option taps can dismiss it; each
     * click replaces it.
     */
    var dialog: Dialog? = null
    /**
     * Selected option value; starts at data.value and is the value formData submits.
     */
    var current_value = data.value
    /**
     * Starts as the raw value, not a title; drawValue overwrites it with the matching option title
     * before showing it.
     */
    var current_title = data.value

    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, current_value)
        return formData
    }

    override fun drawValue(view: View) {
        val newInput = TextView(view.context)
        newInput.gravity = Gravity.END
        newInput.maxLines = 2
        val padding = view.context.convertDpToPixel(8f)
        newInput.setPadding(padding, padding, padding, padding)
        newInput.ellipsize = TextUtils.TruncateAt.END

        // When several options share a value, the first one wins; with no match, the raw value is
        // displayed as the title.
        val title = this.data.options.firstOrNull { it.value == current_value }?.title
        current_title = title ?: current_value

        // Blank covers empty and whitespace-only values; for example, value "" with placeholder ""
        // shows "-" in the lighter color.
        if (current_value.isBlank()) {
            newInput.text = if (data.placeholder.isNotBlank()) data.placeholder else "-"
            newInput.setTextColor(AppColor.placeholderColor(parent).lighten(50).toInt())
        } else {
            newInput.text = current_title
            newInput.setTextColor(AppColor.placeholderColor(parent).toInt())
        }
        val rightMargin = view.context.convertDpToPixel(16f)
        val leftMargin = view.context.convertDpToPixel(16f)
        newInput.updateLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, rightMargin = rightMargin, leftMargin = leftMargin)

        // Clearing first keeps repeated redraws from stacking several text views in the holder.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(newInput)
    }

    override fun onClick(view: View) {
        val context = view.context
        val popup = context.inflate(R.layout.classi_input_widget_select_popup)

        val cancelSettings = CircleButton.SettingsIcon(32f, 40f, "cl_arrow_left", background = AppColor.transparent(), text_color = AppColor.highlightColor(parent))
        popup.findViewById<CircleButton>(R.id.popup_back_button).setSettings(cancelSettings)
        popup.findViewById<CircleButton>(R.id.popup_back_button).setOnClickListener { dialog?.dismiss() }

        // A loading title stays until the delayed block below replaces it with data.title.
        popup.findViewById<TextView>(R.id.popup_title).text = context.getString(R.string.app_loading)

        // The dialog is shown and registered before the options are built, so the popup appears at
        // once with an empty list.
        dialog = Dialog(context, android.R.style.Theme_Light_NoTitleBar).apply {
            setContentView(popup)
            show()
            DialogManager.registerNewDialog(this)
        }

        // Runs 100 ms later on the list view; the list is cleared first so it holds only the
        // options built here.
        popup.findViewById<LinearLayout>(R.id.popup_value).postDelayed({

            popup.findViewById<LinearLayout>(R.id.popup_value).removeAllViews()
            for (d in data.options) {
                val src = context.inflate(R.layout.classi_input_widget_select_popup_item)
                src.findViewById<TextView>(R.id.item_value).text = d.title
                // The checkmark reflects the value at the moment the list is built; a tap closes
                // the dialog instead of moving the mark.
                if (current_value == d.value) {
                    src.findViewById<ImageHolder>(R.id.item_checkmark).setIcon("cl_checkbox_circle_fill", 24, AppColor.contrastColor(parent))
                    src.findViewById<ImageHolder>(R.id.item_checkmark).visibility = View.VISIBLE
                } else {
                    src.findViewById<ImageHolder>(R.id.item_checkmark).visibility = View.GONE
                }

                src.setRipple(parent)
                src.setOnClickListener {
                    // Value and title change immediately, ahead of the 200 ms delayed redraw, so
                    // formData already sees the new choice.
                    current_value = d.value
                    current_title = d.title

                    // delay request
                    src.postDelayed({

                        // request redraw because value has changed
                        parent.request_redraw()

                        // check if validity should be cleared
                        parent.clearWidgetsWithName(data.onfocusClearGroup)

                        // execute specific link for this option, or the default link if no link was given
                        if (d.link.isDefined()) {
                            parent.openLink(d.link)
                        } else {
                            parent.openLink(data.onchange)
                        }

                        // close the dialog
                        dialog?.dismiss()
                    }, 200)
                }

                popup.findViewById<LinearLayout>(R.id.popup_value).addView(src)
            }
            popup.findViewById<TextView>(R.id.popup_title).text = this.data.title
            popup.findViewById<TextView>(R.id.popup_subtitle).text = this.data.subtitle
            // The subtitle row is hidden when the subtitle is blank.
            popup.findViewById<TextView>(R.id.popup_subtitle).setIsVisibleBool(this.data.subtitle.isNotBlank())
        }, 100)
    }

}
