/*
 * Selects a bottom tab when invoked with a MainActivity; with any other activity it does nothing.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

// intern-tab:<n> selects bottom tab n
internal class InternTabCallback(private val tab_page_index: Int): ((Activity, View) -> Unit) {
    /**
     * The view is unused; only the activity matters.
     */
    override fun invoke(activity: Activity, view: View) {
        if (activity is MainActivity) {
            activity.selectTab(tab_page_index)
        }
    }
}
