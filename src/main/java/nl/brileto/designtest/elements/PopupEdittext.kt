/*
 * Shows read-only text that, when tapped, opens a dialog with an editable AlmaEditText and copies
 * its result back when OK is pressed. The format and keyboard setters only store their values, and
 * openPopup hands them to the dialog's editor, so a change takes effect with the next dialog. The
 * view keeps both the formatted text it shows and a separate submitValue, which it passes to the
 * OnPopupUpdateValue listener.
 */
package nl.brileto.designtest.elements

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getKeyboardFocus
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setKeyboardType as setEditTextKeyboardType
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.TextTypeFormatters

class PopupEdittext : AppCompatTextView {

    /**
     * Set only by setSubmitText or the dialog's OK button, and can differ from the text on screen.
     */
    var submitValue = ""
        private set
    private var formatName: String? = ""
    private var formatType: String? = ""

    private var updateListener: OnPopupUpdateValue? = null
    /**
     * Kept so that each openPopup call first dismisses the dialog the previous call created.
     */
    var previous_popup: AlertDialog? = null

    var keyboard_type: String = ""
    private var keyboard_type_property = "text"
    private var multiline_property = false
    private var capitalize_property = false
    var multiline = false
    var capitalize = false


    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        this.setOnClickListener { openPopup() }
    }

    fun setNewPopupUpdateValueListener(listener: OnPopupUpdateValue) {
        updateListener = listener
    }

    fun setSubmitText(text: CharSequence) {
        // Null format fields fall back to empty strings. submitValue changes at once, but the
        // shown text changes later because setText is posted to the view's message queue.
        val update = TextTypeFormatters().parseValue(formatType ?: "", text, formatName ?: "")
        submitValue = update.submitValue
        post {
            super.setText(update.formatted_string)
        }
    }


    fun setKeyboardType(keyboard_type: String = "text", multiline: Boolean = false, capitalize: Boolean = false) {
        keyboard_type_property = keyboard_type
        multiline_property = multiline
        capitalize_property = capitalize
    }


    fun setFormatType(formatName: String, formatType: String) {
        this.formatName = formatName
        this.formatType = formatType
    }


    fun openPopup() {
        previous_popup?.dismiss()

        val view = inflate(context, R.layout.popup_edittext, null)

        // Fills the editor with what this view shows now, so reopening starts from the last
        // confirmed text.
        view.findViewById<AlmaEditText>(R.id.text).setText(text)
        view.findViewById<AlmaEditText>(R.id.text).hint = hint
        view.findViewById<AlmaEditText>(R.id.text).setFormatType(formatName ?: "", formatType ?: "")

        view.findViewById<AlmaEditText>(R.id.text).setEditTextKeyboardType(keyboard_type_property, multiline_property, capitalize_property)

        // Multiline editors scroll inside a box capped at 200dp. Both branches stop the scrollbar
        // from fading.
        if (multiline_property) {
            view.findViewById<MaxHeightScrollView>(R.id.scrollMaxView).setScrollbarFadingEnabled(false)
            view.findViewById<MaxHeightScrollView>(R.id.scrollMaxView).setMaxHeight(context.convertDpToPixel(200f))

        } else {
            view.findViewById<MaxHeightScrollView>(R.id.scrollMaxView).setScrollbarFadingEnabled(false)

        }


        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        // Cancel only closes the dialog and leaves the text and submitValue unchanged.
        builder.setNegativeButton(R.string.cancel) { _, _ -> }
        builder.setPositiveButton(R.string.app_ok) { _, _ ->
            submitValue = view.findViewById<AlmaEditText>(R.id.text).submitValue
            // Copies the editor text through TextView.setText rather than setSubmitText, so it is
            // not parsed a second time.
            setText(view.findViewById<AlmaEditText>(R.id.text).text)
            updateListener?.onNewValue(submitValue)
            (context as Activity).hideKeyboard()
            previous_popup?.dismiss()

        }

        previous_popup = builder.create()

        // Focus and the keyboard are requested only once the dialog is showing, and the keyboard
        // is opened only if requestFocus succeeds.
        previous_popup?.setOnShowListener { // dialog
            if (view.findViewById<AlmaEditText>(R.id.text).requestFocus()) {
                AlmaLog.d("focus enabled")
                context.getKeyboardFocus(view.findViewById<AlmaEditText>(R.id.text))
            } else {
                AlmaLog.d("No request focus")
            }
        }

        previous_popup?.show()
    }

    interface OnPopupUpdateValue {
        fun onNewValue(value: String)
    }
}
