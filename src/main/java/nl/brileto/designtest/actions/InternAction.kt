/*
 * Carries out in-app link actions that need no request: going back, opening the navigation drawer,
 * logging out and scrolling to a group. Every path ends with handleOnDone except logout. Logout
 * forgets the session and starts LoginActivity in a fresh task instead.
 */
package nl.brileto.designtest.actions

import android.content.Intent
import android.view.View
import android.widget.ScrollView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.brileto.designtest.ActionHandler.DepInjection
import nl.brileto.designtest.ActionHandler.handleOnDone
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.support.WidgetScrollAdapter
import nl.brileto.designtest.utilities.AlmaLog

class InternAction {

    /** intern-action:<back|navigation|logout> */
    fun openInternAction(dep: DepInjection) {
        val activity = dep.activity
        // The link's url names the action. An unknown name is logged and still reaches
        // handleOnDone.
        when (dep.link.url) {
            "back" -> activity.onBackPressed()
            "navigation" -> activity.findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(GravityCompat.START)
            "logout" -> {
                SessionManager.getInstance().forgetSession()
                val intent = Intent(activity, LoginActivity::class.java)
                // NEW_TASK together with CLEAR_TASK replaces the current task, so back does not
                // return to the pages behind the login.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                activity.startActivity(intent)
                // Returns before handleOnDone, which is only called for the other actions.
                return
            }
            else -> AlmaLog.e(Exception("Unknown intern action ${dep.link.url}"))
        }
        handleOnDone(dep)
    }

    /** intern-scroll-to-group:<group identifier> scrolls the page to the start of that group */
    fun scrollToGroupLink(dep: DepInjection) {
        val fragment = dep.page_fragment
        // Takes the first active widget whose groupIdentifier equals the url. If none matches, or
        // the fragment has no view, nothing scrolls but handleOnDone still runs.
        val target = fragment.currentActiveWidgets.firstOrNull { it.groupIdentifier == dep.link.url }
        val root = fragment.view
        if (target != null && root != null) {
            // The page is laid out either in a single ScrollView or in a RecyclerView, and the
            // visibility of swipe_layout_single decides which. The ScrollView scrolls to the
            // widget view's top. The RecyclerView puts the widget's adapter index at offset 0, the
            // top of the list.
            if (root.findViewById<View>(R.id.swipe_layout_single).visibility == View.VISIBLE) {
                target.view?.let { root.findViewById<ScrollView>(R.id.list_single_holder).smoothScrollTo(0, it.top) }
            } else {
                val recyclerView = root.findViewById<RecyclerView>(R.id.my_recycler_view)
                (recyclerView.adapter as? WidgetScrollAdapter)?.getIndexOfWidget(target)?.let {
                    (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(it, 0)
                }
            }
        }
        handleOnDone(dep)
    }
}
