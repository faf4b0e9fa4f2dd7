/*
 * Handles an intern-widget answer. It closes the progress dialog, builds a widget from the
 * answer's "widget" JSON, puts it in the asking widget's group and redraws the page. Then it runs
 * the optional action and the done handler. Failure closes the dialog, logs the error and shows a
 * toast.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import android.widget.Toast

import org.json.JSONObject

import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.utilities.AlmaLog

// The "widget" of an intern-widget answer takes the place of the widget that asked for it
internal class InternWidgetCallback(
        private val dialog: ProgressDialog?,
        private val page_fragment: PageFragment,
        private val activity: Activity,
        private val dep: ActionHandler.DepInjection,
        private val option_widget: Widget): RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        dialog.safeDismiss()
        val group = option_widget.parent
        val json = response.optJSONObject("widget")
        // Nothing is replaced or redrawn when the widget's parent is not a WidgetGroup or the
        // answer has no widget, but the action and the done handler still run.
        if (group is WidgetGroup && json != null) {
            // If WidgetClassFinder returns null, the old widget stays, yet the page is still
            // redrawn below.
            WidgetClassFinder.apply(json, group)?.let { group.replaceWidget(option_widget, it) }
            // An in-page page gets a partial redraw; the base page is redrawn in full only when no
            // in-page page exists.
            val inpage = page_fragment.getPage(PageFragment.PageType.INPAGE)
            if (inpage != null) {
                page_fragment.applyPartialPage(inpage)
            } else {
                page_fragment.getPage(PageFragment.PageType.BASE)?.let { page_fragment.applyPage(it) }
            }
        }
        page_fragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        dialog.safeDismiss()
        AlmaLog.client_error(error)
        Toast.makeText(activity, AlmaLog.printFriendlyError(error) ?: AlmaLog.humanError(activity, error), Toast.LENGTH_LONG).show()
    }
}
