/*
 * Shows a widget described by a JSON object: a title and current value, plus a dialog that opens
 * on selection. The dialog lists each option as a button and adds one more button for creating a
 * new record. Picking an option writes its title into the view's value text and closes the dialog.
 * The extra button follows the insert_new link. All fields are read once, when the widget is built
 * from the JSON object.
 */
package nl.brileto.designtest.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

// {
//    "type":"select_and_insert",
//    "title": "Waar wil je je status over gaan melden?",
//    "value": "Boom in Willemstad",
//    "options": [
//        {
//            "title":"Boom in de Dorpsstraat",
//            "value": "Boom in de Dorpsstraat",
//
//        }
//    ],
//    "insert_new_text": "Nieuwe boom opvoeren",
//    "insert_new": {
//        "url": "#",
//        "action": "insert_tree"
//    }

class SelectAndInsertWidget(val obj : JSONObject, parent: Node?) : Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val value = obj.getStringWithDefault("value", "")

    /**
     * Each entry of the "options" array becomes an Options whose title and value default to empty
     * strings.
     */
    val options = obj.getJSONObjectArray("options").map { Options(it) }

    data class Options(val obj: JSONObject) {
        val title = obj.getStringWithDefault("title", "")
        val value = obj.getStringWithDefault("value", "")
    }

    val insert_new_text = obj.getStringWithDefault("insert_new_text", "Insert new record")
    /**
     * Nullable; it is passed to openLink unchanged.
     */
    val insert_new: Link? = obj.optLink("insert_new")

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.value).text = value
    }

    override fun onSelect(view: View) {
        super.onSelect(view)

        showPopup(view.context, view)
    }

    fun showPopup(context: Context, view: View) {
        val dialog = Dialog(context)
        dialog.setTitle("Title...")

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        options.forEach { option ->
            val btn = Button(context)
            btn.text = option.title
            btn.setOnClickListener {
                // Only the text on screen changes; the widget's value field keeps the string read
                // from JSON.
                view.findViewById<TextView>(R.id.value).text = option.title
                dialog.dismiss()
            }
            linearLayout.addView(btn)
        }

        val btn = Button(context)
        btn.text = insert_new_text
        // Unlike the option buttons, this button leaves the dialog open.
        btn.setOnClickListener { openLink(insert_new) }
        linearLayout.addView(btn)

        dialog.setContentView(linearLayout)
        dialog.show()
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.select_and_insert_widget
    }
}
