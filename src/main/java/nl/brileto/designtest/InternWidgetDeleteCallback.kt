/*
 * Finishes an intern-widget delete. Success runs the optional action and the done handler. Failure
 * restores the widgets saved before removal, then logs the error and shows a toast.
 */
package nl.brileto.designtest

import android.app.Activity
import android.widget.Toast

import org.json.JSONObject

import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog

// The widget was taken away before the request; a failed delete puts it back
internal class InternWidgetDeleteCallback(
        private val page_fragment: PageFragment,
        private val activity: Activity,
        private val dep: ActionHandler.DepInjection,
        private val old_widgets: List<List<Widget>>): RestClient.ResponseCallback {

    /**
     * Success leaves the page as it is, since the widget was already removed.
     */
    override fun success(response: JSONObject) {
        page_fragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        // Restores the widgets before logging and toasting, so the page shows them again by the
        // time the message appears.
        ActionHandler.openInternWidgetDeleteResetWidgets(page_fragment, old_widgets)
        AlmaLog.client_error(error)
        Toast.makeText(activity, AlmaLog.printFriendlyError(error) ?: AlmaLog.humanError(activity, error), Toast.LENGTH_LONG).show()
    }
}
