/*
 * Shows a list dialog of titled items with optional icons for a widget; tapping an item dismisses
 * the dialog and has the widget open that item's link. The item whose title equals selected is
 * bold, a blank title leaves the dialog untitled, and the shown dialog is registered with
 * DialogManager.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.icons.IconFactory

/**
 * A list of choices for a widget; the chosen item's link is opened by the widget. The [selected] title is shown bold.
 */
class Dialogmaker(private val widget: Widget, private val items: List<DialogItems>, private val title: String = "", private val selected: String = "", private val activity: Activity) {

    class DialogItems(val title: String, val link: Link, val icon: String?)

    fun show() {
        val adapter = object : ArrayAdapter<DialogItems>(activity, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses the platform select_dialog_item row, whose text1 is a TextView, and sets
                // the text itself instead of relying on the item's toString.
                val view = super.getView(position, convertView, parent) as TextView
                val item = items[position]
                view.text = item.title
                view.setTypeface(null, if (item.title == selected) Typeface.BOLD else Typeface.NORMAL)
                // A missing or blank icon name gives no icon; otherwise a 20-size icon in the
                // widget's text colour is put left of the text.
                val icon = item.icon?.takeIf { it.isNotBlank() }?.let { IconFactory.getDrawable(activity, it, 20, AppColor.textColor(widget)) }
                view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                view.compoundDrawablePadding = activity.convertDpToPixel(12f)
                return view
            }
        }

        val builder = AlertDialog.Builder(activity)
        if (title.isNotBlank()) builder.setTitle(title)
        builder.setAdapter(adapter) { dialog, which ->
            dialog.dismiss()
            widget.openLink(items[which].link)
        }
        DialogManager.registerNewDialog(builder.show())
    }
}
