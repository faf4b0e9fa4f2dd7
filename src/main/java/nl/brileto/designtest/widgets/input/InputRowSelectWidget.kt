/*
 * Shows a titled single-choice selector as a button labelled with the chosen option. Tapping the
 * button opens a ListDialogFragment listing the option values, and picking one updates
 * selectedIndex and the button text. formData submits the selected option's key under submit_name,
 * or an empty string when nothing valid is selected.
 */
package nl.brileto.designtest.widgets.input

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.letsgetdigital.app2657.R
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class InputRowSelectWidget(obj: JSONObject, parent: Node?) : InputNestedAbstract(obj, parent) {
    override internal fun viewResourceIdentifier(): Int = R.layout.input_row_widget_option

    /**
     * One option: key is the submitted value, and value is the label shown in the button and the
     * dialog.
     */
    class Item(obj: JSONObject) {
        val key = obj.getStringWithDefault("key", "")
        val value = obj.getStringWithDefault("value", "")
    }

    val title = obj.getStringWithDefault("title", "")
    val name = obj.getStringWithDefault("submit_name", "unknown")
    val items = obj.getJSONObjectArray("options").map { Item(it) }
    var valueString = obj.getStringWithDefault("value", "")
    /**
     * A blank initial value selects the first option; otherwise the index of the matching key is
     * used, for example value "b" with keys a, b gives 1, and no match gives -1.
     */
    var selectedIndex = if (valueString.isBlank()) 0 else items.indexOfFirst { it.key == valueString }

    override fun configureView(view: View) {

        view.configureLabel(R.id.textView, title, AppColor.textColor(this).toInt())
        val button = view.findByIdAndType<Button>(R.id.button)
        // Shows " ---" when selectedIndex is out of range, such as -1 or an empty options list.
        button.text = items.getOrNull(selectedIndex)?.value ?: " ---"

        button.setOnClickListener {
            val options = items.map { it.value }
            // which indexes options, which follows the same order as items because both come from
            // items.
            val onClickListener = DialogInterface.OnClickListener { dialog, which ->
                selectedIndex = which
                button.text = items[selectedIndex].value
                dialog.cancel()
            }
            val dialog = ListDialogFragment()
            // The view's context must be an Activity for this cast to succeed.
            val fragmentManager = view.context.let { it as Activity }.fragmentManager
            dialog.show(fragmentManager, title, options, selectedIndex, onClickListener)
        }

    }

    override fun formData(): FormData {
        val data = FormData()
        // An out-of-range index submits an empty string instead of throwing.
        data.put(name, items.getOrNull(selectedIndex)?.key ?: "")
        return data
    }

    class ListDialogFragment : DialogFragment() {

        var onClickListener: DialogInterface.OnClickListener? = null

        /**
         * The listener is kept in a field, while the strings, selected index and title travel in
         * the arguments Bundle, which is set before the fragment is shown.
         */
        fun show(fragmentManager: FragmentManager, title: String, list: List<String>, selectionIndex: Int, onClickListener: DialogInterface.OnClickListener) {
            this.onClickListener = onClickListener
            val args = Bundle()
            args.putStringArray("list", list.toTypedArray())
            args.putInt("selectionIndex", selectionIndex)
            args.putString("title", title)
            arguments = args
            show(fragmentManager, title)
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity)

            builder.setTitle(arguments.getString("title"))

            // A selection index of -1 leaves no item checked in the list.
            builder.setSingleChoiceItems(arguments.getCharSequenceArray("list"), arguments.getInt("selectionIndex"), onClickListener)

            // The Ok button has no listener, so it only closes the dialog.
            builder.setPositiveButton("Ok", null)

            return builder.create()
        }
    }
}
