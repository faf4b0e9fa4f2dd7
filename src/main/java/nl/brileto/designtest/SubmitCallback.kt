/*
 * Closes the progress dialog and tells the page's widgets the submit request has finished, on
 * success and on failure alike. A failure then shows an error dialog and skips handleOnDone. On
 * success, a non-blank "message" shows as a long toast, any action in the answer runs, and
 * handleOnDone follows.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import android.widget.Toast

import org.json.JSONObject

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

// The answer of an intern-submit; an answer with a new session restarts the app with it
internal class SubmitCallback(
        private val dialog: ProgressDialog?,
        private val page_fragment: PageFragment,
        private val activity: Activity,
        private val dep: ActionHandler.DepInjection): RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        dialog.safeDismiss()
        page_fragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from submit"))
        // A true result ends here, with no toast, no follow-up action and no handleOnDone.
        if (ActionHandler.handleTokenSet(response, activity)) {
            return
        }
        val message = response.getStringWithDefault("message", "")
        if (message.isNotBlank()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
        page_fragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        dialog.safeDismiss()
        page_fragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from submit"))
        page_fragment.showErrorDialog(error)
    }
}
