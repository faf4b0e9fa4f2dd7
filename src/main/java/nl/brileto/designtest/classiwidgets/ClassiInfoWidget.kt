/*
 * Shows markdown text beside an image and makes the whole view open data.link, calling preloadLink
 * before the click listener is set.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInfoWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setMarkdown
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInfoWidget(val obj: JSONObject, parent: Node): Widget(obj,parent) {
	override fun viewResourceIdentifier(): Int {
		return R.layout.classi_info_widget
	} 
	
	override fun configureView(view: View) {
		view.findViewById<TextView>(R.id.text).setMarkdown(data.text,this,view.context)

        // The image tint comes from the image style's text_color. When that is null, the app's
        // base colour is used instead.
        val color = data.image_style(this).text_color ?: AppColor.baseColor(this)
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image, color.toInt())

        preloadLink(data.link)
        view.setOnClickListener { openLink(data.link) }
    }

	val data = DataStructureClassiInfoWidget(obj)
}
