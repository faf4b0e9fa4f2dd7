/*
 * Serves as the fallback view for a widget JSON object. It logs the whole object and shows a
 * message naming its "widget-type".
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class UnknownWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun configureView(view: View) {
        // When the "widget-type" key is absent, the message shows "<unknown>" instead.
        val widgetType = obj.getStringWithDefault("widget-type", "<unknown>")
        AlmaLog.d("Brileto Unknown widget: " + obj + " ")
        view.findViewById<TextView>(R.id.textView2).text = "Unimplemented widget: " + widgetType
    }

    override fun viewResourceIdentifier(): Int = R.layout.unknown_widget
}
