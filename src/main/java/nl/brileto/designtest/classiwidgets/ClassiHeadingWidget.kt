/*
 * Renders a simple heading from a JSON object that is parsed once into a data structure. It shows
 * a title, an image and an optional icon that share one color, and two text lines with their own
 * styles.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiHeadingWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiHeadingWidget(val obj: JSONObject, parent: Node): Widget(obj, parent) {

    val data = DataStructureClassiHeadingWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_heading_widget
    }

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // This single color is used for both the image and the icon. It comes from the image
        // style, or from the placeholder color when the style has none.
        val imagecolor: AppColor = data.image_style(this).text_color ?: AppColor.placeholderColor(this)

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image, imagecolor.toInt())
        // A missing icon particle passes an empty name to setIconOrHide at size 23.
        view.findViewById<ImageHolder>(R.id.icon).setIconOrHide(data.icon?.icon ?: "", size = 23, color = imagecolor)

        view.findViewById<TextView>(R.id.line1).text = data.line1
        view.findViewById<TextView>(R.id.line1).setWidgetStyle(data.line1_style(this))

        view.findViewById<TextView>(R.id.line2).text = data.line2
        // line2 is shown only when it has non-whitespace text, while line1 is always shown.
        view.findViewById<TextView>(R.id.line2).setIsVisibleBool( ! data.line2.isBlank())
        view.findViewById<TextView>(R.id.line2).setWidgetStyle(data.line2_style(this))
    }

}
