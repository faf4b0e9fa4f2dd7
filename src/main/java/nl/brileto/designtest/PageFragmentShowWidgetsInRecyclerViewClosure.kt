package nl.brileto.designtest

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.WidgetScrollAdapter

// Shows the page's widgets in the recycler view
internal class PageFragmentShowWidgetsInRecyclerViewClosure(
        private val recyclerView: RecyclerView,
        private val fragment: PageFragment,
        private val globalView: View,
        private val page: Page): ((Activity, View) -> Unit) {

    override fun invoke(activity: Activity, view: View) {
        val widgets = WidgetScrollAdapter.filterHiddenObjects(fragment.currentActiveWidgets)

        val adapter = (recyclerView.adapter as? WidgetScrollAdapter) ?: WidgetScrollAdapter(widgets, activity, recyclerView).also {
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = it
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    fragment.previous_scroll = recyclerView.computeVerticalScrollOffset()
                    fragment.menuController?.setScrollY(fragment.previous_scroll)
                }
            })
        }
        fragment.adapter = adapter
        adapter.update(widgets)

        for (widget in widgets) {
            widget.request_redraw = {
                recyclerView.post { adapter.getIndexOfWidget(widget)?.let { adapter.notifyItemChanged(it) } } // not while it binds
            }
        }

        if (page.scroll_to_bottom && widgets.isNotEmpty()) {
            recyclerView.scrollToPosition(widgets.size - 1)
        } else if (page.scroll_to_top) {
            recyclerView.scrollToPosition(0)
        }
    }
}
