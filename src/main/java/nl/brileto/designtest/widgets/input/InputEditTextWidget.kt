/*
 * Shows a text value as a read-only row and edits it in a dialog. A tap on the row opens
 * showEditText. Its OK button stores the text in value and asks the PageFragment to refresh form
 * data. When the text changed and onchange is defined, it also shows the progress bar and opens
 * that link. onMessage handles UPDATE_VALUE_FROM_CALLBACK only for the matching submit_name. It
 * tints the value text with error_color, or with success_color for 750 ms, then hides the progress
 * bar. formData adds value under submit_name to the parent's form data.
 */
package nl.brileto.designtest.widgets.input

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setValueTextHolder
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class InputEditTextWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * onMessage also compares submit_name against the message's own submit_name.
     */
    override fun getSubmitName() = this.submit_name

    val submit_name: String = obj.getStringWithDefault("submit_name", "")
    val format_type: String = obj.getStringWithDefault("format_type", "")
    val format_name: String = obj.getStringWithDefault("format_name", "")
    /**
     * Falls back to "???" when absent, while the other string fields fall back to empty or "text".
     */
    val title: String = obj.getStringWithDefault("title", "???")
    var value: String = obj.getStringWithDefault("value", "")
    /**
     * The same keyboard type sets the dialog's input type and is passed to the row's value
     * formatting.
     */
    val keyboard_type: String = obj.getStringWithDefault("keyboard_type", "text")
    val onchange: Link = obj.optLink("onchange")

    // color when updating field value asynchronously succeeds or fails
    val success_color = obj.optColor("success_color", AppColor("#577A3A"))
    val error_color = obj.optColor("error_color", AppColor("#FF0000"))

    override fun separator_default(): Boolean {
        return true
    }

    override fun formData(): FormData {
        val fd = super.formData()
        // value is the last text confirmed with OK, or the JSON value until then. It is kept even
        // if onchange later reports an error.
        fd.put(this.submit_name, this.value)
        return fd
    }

    override fun configureView(view: View) {
        // edit icon
        view.findViewById<ImageHolder>(R.id.edit_icon).setIcon("md-edit", 16, AppColor.textColor(this))

        view.setRipple(AppColor.transparent(), AppColor.baseColor(this))

        view.setOnClickListener {
            // The !! throws if the widget has no activity when the row is tapped.
            this.showEditText(this.activity!!, view)
        }

        view.findViewById<TextView>(R.id.title).text = this.title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        // value formatting/colouring
        view.findViewById<TextView>(R.id.value).setValueTextHolder(this.value, this.format_type, this.format_name, this.keyboard_type, AppColor.textColor(this))
    }

    fun showEditText(activity: Activity, view: View) {

        val dialogBuilder = AlertDialog.Builder(activity)

        // set title
        val text = TextView(activity)
        // setPadding takes pixels, so the title spacing depends on screen density.
        text.setPadding(10, 10, 10, 10)   // set padding of text view
        text.text = this.title
        dialogBuilder.setCustomTitle(text)

        // set EditText as view
        val editText = EditText(activity)
        editText.setKeyboardType(this.keyboard_type, false, false)
        editText.setText(this.value)

        dialogBuilder.setView(editText)

        dialogBuilder
            .setPositiveButton(activity.getString(R.string.app_ok)) { _, _ ->
                val old = this.value
                // value is updated before notifyUpdate so that the fragment reads the new text
                // when it gathers form data.
                this.value = editText.text.toString()

                // notify parent pagefragment to get updated Form data
                this.delegate?.getFragment(PageFragment::notifyUpdate)

                // if the value changed and we have an onchange callback, fire async callback
                if (old != this.value) {
                    // notify on change
                    if (this.onchange.isDefined()) {

                        // show progress bar and fire async callback
                        view.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                        // Only a matching UPDATE_VALUE_FROM_CALLBACK in onMessage hides the
                        // progress bar again. Cancel never reaches this point, so value stays
                        // unchanged.
                        this.openLink(this.onchange)
                    }
                }

                // hide soft keyboard
                activity.hideKeyboard()
            }
            .setNegativeButton(activity.getString(R.string.app_cancel)) { dialog, _ -> dialog.cancel() }

        val alertDialog = dialogBuilder.create()
        // automatically pop soft-keyboard
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // A stray touch outside the dialog cannot discard the edit, so it closes only through its
        // buttons or back navigation.
        alertDialog.setCanceledOnTouchOutside(false)

        // place cursor at end of text
        editText.setSelection(editText.text.length)
        // The selection set above places the cursor after the existing text, for example at 5 for
        // "hello", so typing appends.
        alertDialog.show()
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        when (message.type)
        {
            WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK -> {
                // A missing or non-String parameter is null, never equal to submit_name, so
                // messages meant for other fields are ignored.
                val submit_name = message.parameters["submit_name"] as? String
                if (submit_name == this.submit_name) {
                    val error = message.parameters["error"] as? String

                    // on error colour the value with error_color, otherwise with success_color
                    val view_value = this.view?.findViewById<TextView>(R.id.value)
                    if (error != null)
                        view_value?.setTextColor(this.error_color.toInt())
                    else {
                        view_value?.setTextColor(this.success_color.toInt())
                        // Handler() with no looper posts to the current thread's looper. Only the
                        // success color gets this timed reset; the error color stays until
                        // something else recolors the text.
                        Handler().postDelayed({
                            // restore value text color
                            view_value?.setTextColor(AppColor.textColor(this).toInt())
                        }, 750)
                    }

                    // hide progress bar
                    this.view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
                }

            }
            else -> {}
        }
    }


    override fun viewResourceIdentifier(): Int {
        // Shares the input_link_widget layout, which must provide the edit_icon, title, value and
        // progress_bar ids looked up in this class.
        return R.layout.input_link_widget
    }
}
