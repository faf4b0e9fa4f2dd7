/*
 * Handles the answer to a chain submit. On success it closes the progress dialog, tells the page's
 * widgets the request is over, shows any server message as a long toast and runs an optional
 * action from the answer. It then navigates and calls the shared done handler. On failure it
 * closes the dialog, sends the same finalized message and shows an error dialog.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import android.widget.Toast

import org.json.JSONObject

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

// The answer of an intern-chain-submit: after it the link's submit_link is opened, the next step of the chain
internal class ChainSubmitCallback(
        private val dialog: ProgressDialog?,
        private val activity: Activity,
        private val page_fragment: PageFragment,
        private val link: Link,
        private val dep: ActionHandler.DepInjection): RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        dialog.safeDismiss()
        // Sent on success and on failure alike, so any widget waiting on this request hears that
        // it is over either way.
        page_fragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from chain submit"))
        val message = response.getStringWithDefault("message", "")
        if (message.isNotBlank()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
        page_fragment.handleOptionalActionFromJson(response)
        // Navigation comes after the optional action and before handleOnDone. Without a submitLink
        // nothing is opened, but handleOnDone still runs.
        link.submitLink?.let { page_fragment.widgetRequestsNavigationToLinkWithoutWidget(it, true) }
        ActionHandler.handleOnDone(dep)
    }

    /**
     * Failure shows no toast, does no navigation and skips handleOnDone.
     */
    override fun fail(error: Exception) {
        dialog.safeDismiss()
        page_fragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from chain submit"))
        page_fragment.showErrorDialog(error)
    }
}
