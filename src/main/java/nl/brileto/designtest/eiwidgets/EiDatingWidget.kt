/*
 * Binds a dating-style row: an image, optionally with rounded corners, a title and subtitle that
 * hide when blank, a location line, and a badge row. The location line has a fixed "md-near-me"
 * icon at size 20 in the contrast color. The badge row is styled from the widget's own background
 * and text colors rather than from the data. A tap anywhere on the row opens data.link, and the
 * separator is set with 117f and 0f on every configure.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiDatingWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

class EiDatingWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiDatingWidget(obj)

    override fun configureView(view: View) {
        customSeparator = SeparatorSettings(117f, 0f)
        preloadLink(data.link)

        // Set the click logic.
        view.setOnClickListener {
            openLink(data.link)
        }

        // "round" and "circle" both get the same 20dp corner radius. Any other shape name leaves
        // the corners as they are.
        if (data.imageShape == "round" || data.imageShape == "circle") {
            view.findViewById<ImageHolder>(R.id.image).setRoundedCorners(view.context.convertDpToPixel(20f))
        }

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        view.findViewById<TextView>(R.id.title).text = data.title
        // isBlank also treats whitespace-only text as empty, so a title of "  " is hidden even
        // though it is still assigned.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(!data.title.isBlank())
        // The copied style allows the title up to three lines.
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this).copy(max_lines = 3))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(!data.subtitle.isBlank())
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<TextView>(R.id.icon_text).text = data.location
        view.findViewById<TextView>(R.id.icon_text).setWidgetStyle(data.location_style(this))

        view.findViewById<ImageHolder>(R.id.icon).setIcon("md-near-me", 20, AppColor.contrastColor(this))
        // The badge style here is built from the widget's background and text colors, not from a
        // style in the data.
        view.findViewById<BadgeIcon>(R.id.iconrow).setParticle(data.badge, WidgetStyle(AppColor.backgroundColor(this), AppColor.textColor(this)), this)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_dating_widget
    }

}
