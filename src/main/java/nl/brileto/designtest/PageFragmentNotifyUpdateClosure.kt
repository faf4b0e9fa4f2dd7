/*
 * Calls itemBasedNotifyDataSetChanged on the RecyclerView's adapter only when that adapter is a
 * WidgetScrollAdapter; any other adapter, or a null one, is left untouched.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import nl.brileto.designtest.support.WidgetScrollAdapter

internal object PageFragmentNotifyUpdateClosure: ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.my_recycler_view)
        val adapter = recyclerView.adapter
        if (adapter is WidgetScrollAdapter) {
            adapter.itemBasedNotifyDataSetChanged()
        }
    }
}
