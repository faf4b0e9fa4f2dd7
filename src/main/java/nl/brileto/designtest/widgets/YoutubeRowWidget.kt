/*
 * Builds a selectable row for a YouTube video from its id, title and subtitle. When the JSON
 * leaves out the image or the link, the id supplies the defaults: the hqdefault thumbnail on
 * img.youtube.com and an extern-link to the watch page. Selecting the row runs the base onSelect
 * and then opens the link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * A YouTube video: its thumbnail and title; a tap opens the video
 */
class YoutubeRowWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val sub_title: String = obj.getStringWithDefault("sub_title", "")
    val video_id: String = obj.getStringWithDefault("video_id", "")
    val image: String = obj.getStringWithDefault("image", if (video_id.isBlank()) "" else "https://img.youtube.com/vi/$video_id/hqdefault.jpg")
    val link: Link = obj.optLink("link").let {
        // A link defined in the JSON always wins. The watch-page link is built only when no link
        // is defined and the id is not blank.
        if (it.isUndefined() && video_id.isNotBlank()) Link.applyString("extern-link:https://www.youtube.com/watch?v=$video_id") else it
    }

    override fun viewResourceIdentifier(): Int = R.layout.youtube_row_widget

    override fun configureView(view: View) {
        view.setRipple(this)
        view.findViewById<ImageHolder>(R.id.image).setImage(image)
        view.findViewById<ImageHolder>(R.id.play_icon).setIcon("md-play-arrow", 32, AppColor.white())
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.placeholderColor(this).toInt())
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    override fun isSelectable(): Boolean = true
}
