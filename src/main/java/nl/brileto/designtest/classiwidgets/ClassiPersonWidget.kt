/*
 * Draws one person as a row with a round-cornered image (24 dp corners), a styled title, an
 * optional subtitle and a chevron. Tapping the row opens data.link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPersonWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiPersonWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiPersonWidget(obj)

    override fun configureView(view: View) {
        // Padding is used as the separator between this widget and its neighbours.
        customSeparator = SeparatorSettings.padding()
        preloadLink(data.link)
        // The click handler is set for any link, but the ripple here and the chevron below appear
        // only when the link isDefined().
        if (data.link.isDefined()) view.setRipple(this)
        view.setOnClickListener { openLink(data.link) }

        view.findViewById<TextView>(R.id.title).text = data.title
        // Title and subtitle take their text styles from data.title_style and data.subtitle_style,
        // each resolved with this widget.
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        // An empty subtitle is hidden.
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.isNotEmpty())
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<ImageHolder>(R.id.image).setRoundedCorners(view.context.convertDpToPixel(24f))
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        view.findViewById<ImageHolder>(R.id.continue_button).apply {
            setIcon("md-chevron-right", 30, AppColor.textColor(this@ClassiPersonWidget))
            setIsVisibleBool(data.link.isDefined())
        }
    }

    override fun viewResourceIdentifier() = R.layout.classi_person_widget
}
