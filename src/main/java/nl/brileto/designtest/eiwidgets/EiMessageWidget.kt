/*
 * Displays a message entry with top-right text, title, body text with links rendered clickable in
 * the app's base colour, and an image. configureView sets a custom separator, fills and styles
 * each text view, gives the image holder a grey placeholder background before loading the image,
 * and makes the whole row open the message link on tap.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiMessageWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.createLinkableText
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class EiMessageWidget(val obj: JSONObject, parent: Node): Widget(obj, parent){
    val data = DataStructureEiMessageWidget(obj)

    override fun viewResourceIdentifier() = R.layout.ei_message_widget

    override fun configureView(view: View) {
        customSeparator = SeparatorSettings(64f, 16f)
        view.findViewById<TextView>(R.id.top_right_text).text =data.topRightText
        view.findViewById<TextView>(R.id.top_right_text).setWidgetStyle(data.topRightText_style(this))

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // The linkable text is created before the style is applied, so the style is laid over the
        // linked text.
        view.findViewById<TextView>(R.id.text).createLinkableText(data.text, true, AppColor.baseColor(this))
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))

        // The placeholder grey is set before setImage, so it shows behind or instead of an image
        // that is missing or still loading.
        view.findViewById<ImageHolder>(R.id.image).backgroundColor = AppColor.placeholderGrey().toInt()
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        // The listener is installed without checking whether the link is defined.
        view.setOnClickListener{openLink(data.link)}
    }
}
