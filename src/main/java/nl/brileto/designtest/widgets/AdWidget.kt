/*
 * Ad widget: reads an image, text and link from JSON, and a tap anywhere on the view opens the
 * link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * Shows the ad (image, text, link) that the page data carries
 */
open class AdWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val image: String = obj.getStringWithDefault("image", "")
    val text: String = obj.getStringWithDefault("text", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.ad_widget

    override fun configureView(view: View) {
        // preloadLink runs on every configureView call, so each rebind repeats it.
        preloadLink(link)
        // The background derives from the widget's background colour through makeDarker(-0.05f),
        // so it follows the theme.
        view.setBackgroundColor(AppColor.backgroundColor(this).makeDarker(-0.05f).toInt())
        view.findViewById<ImageHolder>(R.id.ad_image).setImage(image)
        view.findViewById<TextView>(R.id.ad_text).setTextOrHide(text)
        view.findViewById<TextView>(R.id.ad_text).setTextColor(AppColor.textColor(this).toInt())
        // The whole view opens the link, not just the image.
        view.setOnClickListener { openLink(link) }
    }
}
