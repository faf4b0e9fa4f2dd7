/*
 * Builds an alert dialog listing weeks as rows, from which the user picks one. The init block
 * wires a RecyclerView, the inner adapter and a vertical layout manager into the builder. show()
 * must then be called to display it and to keep the live dialog. Tapping a row passes its week
 * number to callback and closes the dialog.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.structure.Node

class WeekSelector(
    val current: Int,
    activity: Activity,
    val weekTranslation: (Int) -> String,
    val callback: (Int) -> Unit,
    val minWeek: Int,
    val maxWeek: Int,
    val node: Node
) {
    val dialog: AlertDialog.Builder = AlertDialog.Builder(activity)
    var the_dialog: AlertDialog? = null


    fun show() {
        the_dialog = dialog.show()
    }

    inner class ItemArrayAdapter(private val listItemLayout: Int) :
        RecyclerView.Adapter<ItemArrayAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            // Rows run from minWeek to maxWeek minus one, so minWeek 1 and maxWeek 53 give 52
            // rows, weeks 1 to 52.
            return maxWeek - minWeek
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(listItemLayout, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, listPosition: Int) {
            // Each position is offset by minWeek, so with minWeek 10, position 3 shows week 13 and
            // stores 13 for the click.
            holder.item.text = weekTranslation(listPosition + minWeek)
            holder.index = listPosition + minWeek
            // The image is hidden again on other rows because a recycled holder may still show it
            // from an earlier bind.
            if (listPosition + minWeek == current) {
                holder.image.setIcon(
                    "cl_checkbox_circle_fill", 24, AppColor.contrastColor(node)
                )
                holder.image.visibility = View.VISIBLE
            } else holder.image.visibility = View.GONE
        }

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener {
            var item: TextView
            var image: ImageHolder
            var index = 0

            override fun onClick(view: View) {
                callback(index)
                // the_dialog is set only by show(), so a tap before show() still runs callback but
                // closes nothing.
                the_dialog?.cancel()
            }

            init {
                itemView.setOnClickListener(this)
                item = itemView.findViewById(com.letsgetdigital.app2657.R.id.item_value)
                image = itemView.findViewById(com.letsgetdigital.app2657.R.id.item_checkmark)
            }
        }

    }

    init {
        // Create the recycler view
        val recyclerView = RecyclerView(activity)

        // Create a new Adapter
        val adapter = ItemArrayAdapter(R.layout.dialog_maker_item)

        // Vertical-only layout manager, scrolled to the current week
        val layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }

            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        recyclerView.layoutManager = layoutManager
        // Converts current to a row position: current 13 with minWeek 10 is row 3, placed 100
        // pixels below the top.
        layoutManager.scrollToPositionWithOffset(current - minWeek, 100)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        // Add the recycler view as the dialogs content view
        dialog.setView(recyclerView)

        // The empty handler closes the dialog through the builder's default button behaviour
        // without calling callback.
        dialog.setNegativeButton(nl.brileto.designtest.R.string.app_cancel) { _: DialogInterface, _: Int -> }

    }
}
