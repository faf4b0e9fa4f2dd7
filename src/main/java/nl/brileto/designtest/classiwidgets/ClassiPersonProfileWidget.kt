/*
 * Renders a profile row from JSON-backed data: a styled title, an optional subtitle and an image,
 * with the whole row opening a preloaded link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPersonProfileWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ClassiPersonProfileWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiPersonProfileWidget(obj)

    override fun configureView(view: View) {

        this.preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        // Hidden only when the subtitle is empty; a subtitle of only whitespace stays visible,
        // unlike the isBlank checks used in the notification row.
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.length > 0)
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))


        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
    }

    override fun viewResourceIdentifier() = R.layout.classi_person_profile_widget
}
