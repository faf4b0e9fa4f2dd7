/*
 * Shows a tappable row built from parsed JSON. It has a title, an optional subtitle, a value, an
 * image, an optional icon and an optional chevron. The link is preloaded on every bind. The ripple
 * and click handler that open the link are added only when the link is defined. Each optional part
 * is shown or hidden from its own data field, so a reused view gets every part's visibility set
 * again.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiKeyValueWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiKeyValueWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val data= DataStructureClassiKeyValueWidget(obj)

    override fun configureView(view: View) {
        customSeparator = Widget.SeparatorSettings.padding()

        preloadLink(data.link)
        if(data.link.isDefined()) {
            view.setRipple(this)
            view.setOnClickListener {
                openLink(data.link)
            }
        }

        // A blank value, including one of only spaces, is shown as empty text. Its style is a copy
        // of the value style given the placeholder colour.
        if(data.value.isBlank()) {
            view.findViewById<TextView>(R.id.value).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.value).text = ""

            view.findViewById<TextView>(R.id.value).setWidgetStyle(data.value_style(this).copy(AppColor.placeholderColor(this)))
        } else {
            view.findViewById<TextView>(R.id.value).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.value).text = data.value


            view.findViewById<TextView>(R.id.value).setWidgetStyle(data.value_style(this))
        }

        // Show chevron right
        if(data.hasChevron) {
            view.findViewById<ImageHolder>(R.id.chevron_right).visibility = View.VISIBLE
            // The chevron uses the "cl-chevron-right" icon at size 30 in the placeholder colour.
            view.findViewById<ImageHolder>(R.id.chevron_right).setIcon("cl-chevron-right", 30, AppColor.placeholderColor(this))
        } else {
            view.findViewById<ImageHolder>(R.id.chevron_right).visibility = View.GONE
        }

        // Set title
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        // An empty subtitle is hidden so it takes no space under the title.
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.length > 0)

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        // setImage is still called with an empty image string; only the mask container is hidden
        // in that case.
        view.findViewById<MaskableFrameLayout>(R.id.imageMask).setIsVisibleBool(data.image.length > 0)

        data.icon?.let {
            // The outer and inner sizes are set before setIconParticle, so the icon is drawn at 40
            // by 32.
            view.findViewById<CircleButton>(R.id.icon).outer_size = 40F
            view.findViewById<CircleButton>(R.id.icon).inner_size = 32F
            view.findViewById<CircleButton>(R.id.icon).setIconParticle(it, this)

            view.findViewById<CircleButton>(R.id.icon).visibility = View.VISIBLE
        } ?: run {
            // With no icon in the data, the button is hidden, clearing any icon left visible from
            // an earlier bind.
            view.findViewById<CircleButton>(R.id.icon).visibility = View.GONE
        }
    }

    override fun viewResourceIdentifier() = R.layout.classi_key_value_widget
}
