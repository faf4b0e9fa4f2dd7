/*
 * Handles one batch of a load-more. It stores the next load-more link on the shown page, appends
 * the new groups, then runs the optional action and the done handler. Failure logs the error and
 * shows a toast, leaving the old link unchanged.
 */
package nl.brileto.designtest

import android.app.Activity
import android.widget.Toast

import org.json.JSONObject

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.utilities.AlmaLog

// The groups of an intern-load-more answer are appended; its load_more_link is the next one
internal class InternLoadMoreLinkCallback(
        private val page_fragment: PageFragment,
        private val dep: ActionHandler.DepInjection,
        private val activity: Activity): RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        val page = response.optJSONObject("page") ?: JSONObject()
        // Overwrites the old link on every answer, so whatever optLink returns when no next link
        // is given replaces it. Nothing is set when the fragment has no page.
        page_fragment.getPage()?.load_more_link = page.optLink("load_more_link")
        page_fragment.appendWidgets(page.getJSONObjectArray("groups"))
        page_fragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        AlmaLog.client_error(error)
        Toast.makeText(activity, AlmaLog.printFriendlyError(error) ?: AlmaLog.humanError(activity, error), Toast.LENGTH_LONG).show()
    }
}
