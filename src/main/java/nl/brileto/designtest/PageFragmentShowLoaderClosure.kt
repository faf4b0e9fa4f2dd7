package nl.brileto.designtest

import android.app.Activity
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class PageFragmentShowLoaderClosure(
        private val visible: Boolean,
        private val instant: Boolean,
        private val fragment: PageFragment): ((Activity, View) -> Unit) {

    override fun invoke(activity: Activity, view: View) {
        val apply = Runnable {
            // A later call may have changed the state in the meantime
            if (fragment.last_loader_state == visible) {
                view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = visible
                view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).isRefreshing = visible
            }
        }
        // Showing waits a moment, so fast loads do not flash the loader
        if (instant || !visible) apply.run() else view.postDelayed(apply, 300)
    }
}
