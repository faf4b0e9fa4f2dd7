/*
 * Provides two dialog actions for links: a plain alert and a note editor that posts its text. The
 * alert calls handleOnDone whenever it is dismissed, by its button or otherwise. The note editor
 * calls handleOnDone only after a successful post, so cancelling or a failed post leaves it
 * uncalled.
 */
package nl.brileto.designtest.actions

import android.app.AlertDialog
import android.widget.EditText
import android.widget.Toast
import nl.brileto.designtest.ActionHandler.DepInjection
import nl.brileto.designtest.ActionHandler.handleOnDone
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.DialogManager
import org.json.JSONObject

class EventInsight {

    /** intern-alert: a message with the link's title, message and close_text */
    fun handleInternAlert(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        // A blank close_text, including one of only spaces, falls back to the app's OK text.
        val close = if (link.close_text.isNotBlank()) link.close_text else activity.getString(R.string.app_ok)
        val dialog = AlertDialog.Builder(activity)
                .setTitle(link.title)
                .setMessage(link.message)
                .setPositiveButton(close, null)
                .setOnDismissListener { handleOnDone(dep) }
                .show()
        DialogManager.registerNewDialog(dialog)
    }

    /** intern-note-editor: edits the link's current_value and posts it as its submit_name */
    fun handleInternNoteEditor(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val padding = activity.convertDpToPixel(16f)
        // The editor starts from the link's currentValue, shows at least three lines and has 16 dp
        // padding.
        val text = EditText(activity).also {
            it.setText(link.currentValue)
            it.minLines = 3
            it.setPadding(padding, padding, padding, padding)
        }

        val dialog = AlertDialog.Builder(activity)
                .setTitle(link.title)
                .setView(text)
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(link.save_button?.title ?: activity.getString(R.string.app_ok)) { _, _ ->
                    val formData = FormData()
                    // The link's parameters are sent along with the typed text under submit_name.
                    formData.putAll(link.parameters)
                    formData.put(link.submit_name, text.text.toString())
                    RestClient.defaultConnection.post(link, formData, object : RestClient.ResponseCallback {
                        override fun success(response: JSONObject) {
                            // A non-blank "message" in the answer shows as a long toast before any
                            // action in the answer runs.
                            val message = response.getStringWithDefault("message", "")
                            if (message.isNotBlank()) {
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                            dep.page_fragment.handleOptionalActionFromJson(response)
                            handleOnDone(dep)
                        }

                        override fun fail(error: Exception) {
                            // By this point the positive button has already closed the dialog, so
                            // after a failure the typed text is not shown again.
                            AlmaLog.client_error(error)
                            dep.page_fragment.showErrorDialog(error)
                        }
                    })
                }
                .show()
        DialogManager.registerNewDialog(dialog)
    }
}
