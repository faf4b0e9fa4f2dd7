/*
 * Tells DiffUtil how a widget list changed: two widgets are the same item only when type and
 * content hash match, and then their contents are equal as well, so changed widgets are reported
 * as removed and inserted, never as changed.
 */
package nl.brileto.designtest.utilities

import androidx.recyclerview.widget.DiffUtil
import nl.brileto.designtest.structure.Widget

/** Compares the widgets of a list before and after an update by their content hash. */
class MyDiffCallback(private val newList: List<Widget>, private val oldList: List<Widget>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].widgetType == newList[newItemPosition].widgetType &&
                    oldList[oldItemPosition].contentHash == newList[newItemPosition].contentHash

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].contentHash == newList[newItemPosition].contentHash
}
