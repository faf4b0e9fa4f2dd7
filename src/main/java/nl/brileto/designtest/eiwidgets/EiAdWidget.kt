/*
 * Fills an ad layout from its parsed JSON data: it sets and styles the ad text, shows the image,
 * tints the root background and makes the whole row open the data's link on tap. The views it
 * looks up by id must exist in the layout that viewResourceIdentifier returns.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiAdWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class EiAdWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiAdWidget(obj)
    override fun configureView(view: View) {
        val root = view

        root.findViewById<TextView>(R.id.ad_text).text = data.adText
        // The link goes to preloadLink each time the view is configured, before any tap can open
        // it.
        preloadLink(data.link)

        root.findViewById<TextView>(R.id.ad_text).setWidgetStyle(data.adText_style(this))
        // The widget's background color is passed through makeDarker with a negative factor before
        // it is applied.
        root.setBackgroundColor(AppColor.backgroundColor(this).makeDarker(-0.05f).toInt())

        val imageHolder = root.findViewById<ImageHolder>(R.id.ad_image)
        imageHolder.setImage(data.image)

        root.setOnClickListener {
            openLink(data.link)
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_ad_widget
    }

}
