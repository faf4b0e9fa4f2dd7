/*
 * Renders a participant row from JSON-backed data: title and subtitle with their styles, an image,
 * a chevron and an optional small circular icon, with the whole row opening the data's link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiParticipantWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiParticipantWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiParticipantWidget(obj)

    override fun configureView(view: View) {
        this.customSeparator = Widget.SeparatorSettings(64f, 16f)

        // The link is preloaded while the view is configured, before any click.
        this.preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))

        // Copying to a local val lets Kotlin smart-cast the icon; when present it gets outer size
        // 20 and is shown, otherwise it is removed from layout with GONE.
        val icon = data.icon
        if (icon != null) {
            view.findViewById<CircleButton>(R.id.icon).outer_size = 20f
            view.findViewById<CircleButton>(R.id.icon).setIconParticle(icon, this)
            view.findViewById<CircleButton>(R.id.icon).visibility = View.VISIBLE
        } else {
            view.findViewById<CircleButton>(R.id.icon).visibility = View.GONE
        }
    }

    override fun viewResourceIdentifier() = R.layout.classi_participant_widget
}
