/*
 * Shows a list of Widget objects in a RecyclerView, where each widget inflates and fills its own
 * view. A widget's view type comes from its widget type plus its swipe item count, and viewtypes
 * keeps one sample widget per type so onCreateViewHolder can inflate from it. update compares
 * content hashes, sends a DiffUtil result to the adapter, rebuilds viewtypes and then calls
 * runAlways on every current item. Hidden widgets share one fixed view type backed by an empty
 * LinearLayout, and binding skips them.
 */
package nl.brileto.designtest.support

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.FullscreenWidget
import nl.brileto.designtest.utilities.MyDiffCallback
import nl.brileto.designtest.widgets.input.InputHiddenWidget

class WidgetScrollAdapter(items: List<Widget>, val activity: Activity, val recyclerView: RecyclerView) : RecyclerView.Adapter<WidgetScrollAdapter.ViewHolder>() {

    var items = items
    /**
     * Maps each uniqueIdentifier to the first widget with that id; onCreateViewHolder only
     * receives an Int, so this map is how it finds a widget to inflate.
     */
    var viewtypes =
        items.groupBy { uniqueIdentifier(it) }.map { Pair(it.key, it.value.first()) }.toMap()
    /**
     * View type for hidden items and for positions outside the list.
     */
    val hidden_id = 13337

    companion object {

        fun filterHiddenObjects(items: List<Widget>): List<Widget> {
            return items.filter { it !is InputHiddenWidget }
        }

    }

    class ViewHolder(v: View, var widget: Widget?) : RecyclerView.ViewHolder(v) {
        var view = v
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = items.size

    // Called when the items are update, can be invoked from the activity through this object
    fun update(new_items: List<Widget>) {
        // True when the sizes differ or any pair at the same position has different content
        // hashes; for example, two lists of three where only the second hash changed give true.
        var is_different = new_items.size != items.size || (
                new_items
                    .zip(items)
                    .any { (item1, item2) ->
                        item1.contentHash != item2.contentHash
                    })
        if (is_different) {
            val layoutManger = (recyclerView.layoutManager as LinearLayoutManager)
            val diffResult = DiffUtil.calculateDiff(MyDiffCallback(new_items, this.items))
            // Rebuilt from the new list so that view types appearing only in new_items can be
            // inflated.
            viewtypes =
                new_items.groupBy { uniqueIdentifier(it) }.map { Pair(it.key, it.value.first()) }
                    .toMap()

            diffResult.dispatchUpdatesTo(this)

            // this.items still holds the old list here, so this compares the old and new first
            // items.
            if (new_items.firstOrNull()?.contentHash != this.items.firstOrNull()?.contentHash) {
                //scroll to top when the first item changed
                layoutManger.scrollToPositionWithOffset(0, 0)
            }
            // Replaced only after the first-item comparison above, which needs the old list.
            this.items = new_items
        }
        //call runAlways for all current items
        for (item in items) {
            // Runs on every call, even when nothing differed.
            item.runAlways(activity)
        }
    }

    fun getIndexOfWidget(query: Widget): Int? {
        // Matches by equality and returns null when no item matches.
        val item = items.firstOrNull() { it == query }
        return item?.let { items.indexOf(it) }
    }

    /**
     * Notifies each position separately rather than signalling a full data set change.
     */
    fun itemBasedNotifyDataSetChanged(){
        for (it in 0 until items.size){
            this.notifyItemChanged(it)
        }
    }

    fun uniqueIdentifier(w: Widget): Int {
        // Widgets with the same type but a different number of swipe items get different view
        // types.
        return ("${w.widgetType}-${w.swipeLayoutItems.size}").hashCode()
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(
        parent: ViewGroup,

        viewType: Int
    ): ViewHolder {
        if (viewType == hidden_id) {
            return ViewHolder(LinearLayout(activity), null)
        }

        // An unknown view type is logged and gets an empty placeholder view.
        val item = this.viewtypes[viewType]
            ?.runInflate(activity)?.also {
                it.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            } ?: run {
            AlmaLog.e(Exception("The view type is not found $viewType"))
            return ViewHolder(LinearLayout(activity), null)
        }

        return ViewHolder(item, null)
    }


    override fun getItemViewType(position: Int): Int {
        // Positions past the end also get hidden_id.
        return items.getOrNull(position)?.let { if (it.hidden) hidden_id else uniqueIdentifier(it) }
            ?: hidden_id
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        try {
            // widget stays null until the holder is bound, so unbound holders skip the callback;
            // errors are logged, not rethrown.
            holder.widget?.onDetach(holder.view)
        } catch (e: Exception) {
            AlmaLog.e(e)
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            holder.widget?.onAttach(holder.view)
        } catch (e: Exception) {
            AlmaLog.e(e)
        }
    }
    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items.getOrNull(position)
        if (item == null || item.hidden) {
            return
        }
        // Stored so that the attach and detach callbacks reach this widget.
        holder.widget = item

        item.runBack(
            activity,
            holder.view
        )
        val base_width = recyclerView.measuredWidth
        val base_height = recyclerView.measuredHeight

        // For position 2 in a list of 5, items_above holds indexes 0 and 1 and items_below holds 3
        // and 4.
        val items_above = items.subList(0, position)
        val items_below = items.subList(position + 1, items.size)
        if (item is FullscreenWidget) {
            item.onFullscreenResize(base_width, base_height, holder.view)
        }
        item.setRecyclerSize(
            base_width, base_height,
            items_above,
            items_below,
            holder.view)

    }

}
