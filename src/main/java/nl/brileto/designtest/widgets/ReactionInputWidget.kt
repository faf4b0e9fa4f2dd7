/*
 * Provides a comment-entry row that shows a placeholder and a coloured circular button; tapping
 * the row opens a dialog for typing a reaction. Confirming the dialog stores the text in message
 * and then opens the configured link. formData reports the tag and that stored message. onMessage
 * handles callback results whose submit_name equals the post button text: it colours the value
 * label to show success or error and hides the progress bar.
 */
package nl.brileto.designtest.widgets

import android.app.Activity
import android.os.Handler
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ReactionInputWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Shown both as the row text and as the dialog title.
     */
    val placeholder: String     = obj.getStringWithDefault("placeholder", "Leave a comment")
    val tag: String             = obj.getStringWithDefault("tag", "unknown")
    val link: Link              = obj.optLink("link")
    /**
     * Compared with submit_name in callback messages to pick out results for this widget.
     */
    val postButton: String      = obj.getStringWithDefault("post_button", "Send")

    /**
     * Holds the text from the last confirmed dialog and stays empty until OK is pressed.
     */
    var message: String         = ""
    var icon: String            = "md-chat"

    override var contentHash: Int = super.contentHash + message.hashCode()

    override fun configureView(view: View) {

        /** Preload the link. */
        preloadLink(link)

        /** Make the reaction button pretty. */
        view.findViewById<FrameLayout>(R.id.reaction_button).setColoredCircleButton(AppColor.contrastColor(this), AppColor.platinum())

        /** Set the correct icon & colors. */
        view.findViewById<ImageHolder>(R.id.reaction_button_icon).setIcon(icon, 50, AppColor.white())

        /** Change the text. */
        view.findViewById<TextView>(R.id.placeholder_text).text = placeholder

        // The whole row opens the dialog. activity!! throws if the widget has no activity when
        // tapped.
        view.setOnClickListener {

            showEditText(activity!!)
        }
    }

    /** Shows the edit text for writing a reaction. */
    fun showEditText(activity: Activity) {

        val builder = AlertDialog.Builder(activity)

        builder.setTitle(placeholder)

        // Set up the input
        val input = EditText(activity)
        // Each dialog starts empty; an earlier message is not filled in.
        input.setText("")
        input.inputType = InputType.TYPE_CLASS_TEXT

        builder.setView(input)

        // message is set before openLink, so formData already holds the new text when the link is
        // opened.
        builder.setPositiveButton("OK") { _, _ ->

            message = input.text.toString()

            this@ReactionInputWidget.openLink(link)

        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }

        val dialog = builder.create()
        // The keyboard opens together with the dialog, and outside touches do not dismiss it, so
        // only OK or Cancel closes it.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.setCanceledOnTouchOutside(false)
        input.setSelection(input.text.length)
        dialog.show()
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        if ( message.type == WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK ) {

            // Messages without a String submit_name, or for another button, are ignored.
            val submit_name = message.parameters["submit_name"] as? String ?: return

            if ( submit_name == postButton ) {

                val error = message.parameters["error"] as? String

                val text = view?.findViewById<TextView>(R.id.value)

                // An error turns the value text red. Success shows grey briefly and restores the
                // normal text colour after 750 ms.
                if ( error != null ) {

                    text?.setTextColor(AppColor.red().toInt())
                }
                else {

                    text?.setTextColor(AppColor.grey().toInt())

                    Handler().postDelayed({

                        text?.setTextColor(AppColor.textColor(this).toInt())
                    }, 750)
                }

                val progress_bar = view?.findViewById<ProgressBar>(R.id.progress_bar)
                // The progress bar is hidden in both the success and the error case.
                progress_bar?.visibility = View.GONE
            }
        }
    }

    /**
     * Supplies the reaction's tag and the last confirmed message.
     */
    override fun formData(): FormData {

        /** Building the data to send. */
        val data = FormData()

        /** Values we send to the server. */
        data.put("tag", tag)
        data.put("message", message)

        /** Return the data. */
        return data
    }

    override fun viewResourceIdentifier(): Int {

        return R.layout.reaction_input_widget
    }
}
