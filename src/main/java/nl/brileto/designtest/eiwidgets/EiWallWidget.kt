/*
 * Fills a wall post layout from the parsed data: a title, a date shown only when non-blank,
 * linkified text, and an image shown only when non-blank. The link is handed to preloadLink before
 * anything is drawn, and the same link opens when the post is tapped.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiWallWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.createLinkableText
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * A post on the wall: title, date, text and an optional image
 */
class EiWallWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiWallWidget(obj)

    override fun configureView(view: View) {
        preloadLink(data.link)

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setAppTextColor(AppColor.textColor(this))
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.date).text = data.date
        view.findViewById<TextView>(R.id.date).setIsVisibleBool(data.date.isNotBlank())
        view.findViewById<TextView>(R.id.date).setAppTextColor(AppColor.placeholderColor(this))

        view.findViewById<TextView>(R.id.text).setAppTextColor(AppColor.textColor(this))
        view.findViewById<TextView>(R.id.text).createLinkableText(data.text, true, AppColor.baseColor(this))
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))

        val image = view.findViewById<ImageHolder>(R.id.image)
        // setImage still runs when the path is blank; the view is only hidden.
        image.setIsVisibleBool(data.image.isNotBlank())
        image.setImage(data.image)
        // Tapping the image opens a gallery that holds just this image. Because the image has its
        // own click listener, that tap does not reach the post's link.
        image.setOnClickListener { MediaServerUtil.openGallery(it.context, listOf(data.image)) }

        view.setOnClickListener { openLink(data.link) }
    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_wall_widget
}
