/*
 * Applies an intern-load answer by swapping groups and bottom widgets into the page, then runs the
 * optional action and the done handler. Failure only logs the error and shows a toast.
 */
package nl.brileto.designtest

import android.app.Activity
import android.widget.Toast

import org.json.JSONObject

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog

// The groups of an intern-load answer replace the groups with their "replace_identifier"
internal class InternLoadLinkCallback(
        private val page_fragment: PageFragment,
        private val dep: ActionHandler.DepInjection,
        private val activity: Activity): RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        // A missing "page" falls back to an empty object, so the lookups below still run on an
        // object instead of null.
        val page = response.optJSONObject("page") ?: JSONObject()
        // Entries without replace_identifier are dropped, since they name nothing to replace.
        page_fragment.replaceWidgets((page.getJSONObjectArray("groups") + page.getJSONObjectArray("bottom_widgets"))
                .filter { it.has("replace_identifier") })
        page_fragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        AlmaLog.client_error(error)
        Toast.makeText(activity, AlmaLog.printFriendlyError(error) ?: AlmaLog.humanError(activity, error), Toast.LENGTH_LONG).show()
    }
}
