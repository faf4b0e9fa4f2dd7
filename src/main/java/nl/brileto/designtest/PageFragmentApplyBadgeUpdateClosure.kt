package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.structure.Page

// The page's badge is shown once on the bottom tab the page belongs to
internal class PageFragmentApplyBadgeUpdateClosure(
        private val page: Page,
        private val fragment: PageFragment): ((Activity, View) -> Unit) {

    override fun invoke(activity: Activity, view: View) {
        val badge = page.badge
        if (badge != null && !page.badge_is_set && activity is MainActivity && fragment.partOfTab >= 0) {
            activity.setTabBadge(fragment.partOfTab, badge)
            page.badge_is_set = true
        }
    }
}
