/*
 * Shows a single title/value pair, optionally clickable. configureView sets a full-width separator
 * and preloads the link. When the link is defined it applies ripple backgrounds; otherwise it
 * makes the background transparent. It then fills and styles both texts, with the title dimmed.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiKeyValueWidget
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setRippleTransparentWhite
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class EiKeyValueWidget(val obj: JSONObject, parent: Node): Widget(obj, parent){
    val data = DataStructureEiKeyValueWidget(obj)

    override fun viewResourceIdentifier() = R.layout.ei_key_value_widget

    override fun configureView(view: View) {
        customSeparator = SeparatorSettings.full()
        preloadLink(data.link)
        // This listener is replaced by the unconditional one set at the end of configureView.
        if (data.link.isDefined()){
            view.setRipple(this)
            view.setOnClickListener{openLink(data.link)}
        }
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        // Half opacity on the title sets the key visually below the value.
        view.findViewById<TextView>(R.id.title).alpha = 0.5f
        view.findViewById<TextView>(R.id.value).text = data.value
        view.findViewById<TextView>(R.id.value).setWidgetStyle(data.value_style(this))

        // The background is chosen after the texts and overrides whatever setRipple applied
        // earlier.
        if (data.link.isDefined()){
            view.setRippleTransparentWhite()
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }

        // Set regardless of isDefined, so a tap always reaches openLink.
        view.setOnClickListener{ openLink(data.link) }
    }
}
