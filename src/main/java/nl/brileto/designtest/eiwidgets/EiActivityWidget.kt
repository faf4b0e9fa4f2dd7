/*
 * Fills a single tappable row from its JSON through DataStructureEiActivityWidget. The row has a
 * title, text, an image with a named mask shape, a chevron, and an optional small icon with a
 * caption. A ripple is added only when the link is defined; otherwise the background is
 * transparent. The click listener is always set and passes the link to openLink.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiActivityWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.setMaskShapeBasedOnName
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class EiActivityWidget(val obj: JSONObject, parent: Node) : Widget(obj,parent) {

    /**
     * Parsed once when the widget is built. configureView only reads from it.
     */
    val data = DataStructureEiActivityWidget(obj)

    override fun configureView(view: View) {

        preloadLink(data.link)

        customSeparator = Widget.SeparatorSettings(72f,16f)
        if(data.link.isDefined()){
            view.setRipple(this)
        }else{
            view.backgroundColor = Color.TRANSPARENT
        }

        preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        // A blank title, including one made only of whitespace, hides the title view.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(!data.title.isBlank())

        view.findViewById<TextView>(R.id.text).text = data.text
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMaskShapeBasedOnName(data.imageShape)

        // The chevron is tinted with this widget's text color.
        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))

        // When data.icon is present, the icon is shown at 16 outer and inner size together with
        // iconText. When it is null, both views are hidden.
        if(data.icon != null){
            view.findViewById<CircleButton>(R.id.icon).outer_size = 16f
            view.findViewById<CircleButton>(R.id.icon).inner_size = 16f
            view.findViewById<CircleButton>(R.id.icon).setIconParticle(data.icon,this )
            view.findViewById<CircleButton>(R.id.icon).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.icon_text).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.icon_text).text = data.iconText
        }else{
            view.findViewById<CircleButton>(R.id.icon).visibility = View.GONE
            view.findViewById<TextView>(R.id.icon_text).visibility = View.GONE
        }

    }

    override internal fun viewResourceIdentifier(): Int = R.layout.ei_activity_widget



}
