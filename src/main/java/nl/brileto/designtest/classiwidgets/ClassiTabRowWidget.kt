/*
 * Shows the widget's raw JSON definition as text: configureView prints obj indented by two spaces
 * into the json_field view, and the parsed data object is not read during configuration.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiTabRowWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ClassiTabRowWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val obj = obj
    val data = DataStructureClassiTabRowWidget(obj)

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.json_field).text = obj.toString(2)
    }

    override fun viewResourceIdentifier(): Int = R.layout.classi_tab_row_widget
}
