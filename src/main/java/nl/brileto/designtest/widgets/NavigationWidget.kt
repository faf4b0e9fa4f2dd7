/*
 * Renders a tappable button, with an icon or image and a label, that opens a configured link when
 * selected. The link is preloaded while the view is configured. When show_loading_indicator is
 * set, selecting the button swaps the icon and mask for a progress bar until a REQUEST_FINALIZED
 * message restores them.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class NavigationWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val name = obj.getStringWithDefault("name", "???")
    val icon = obj.getStringWithDefault("icon", "")
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    /**
     * Label color, light grey when text_color is absent.
     */
    val text_color = obj.optColor("text_color", AppColor("#CCCCCC"))
    val mask = obj.optBoolean("mask", true)
    val show_loading_indicator = obj.optBoolean("show_loading_indicator", false)

    override fun configureView(view: View) {
        //Pre-load the link
        preloadLink(link)
        view.background = Ripple.getAdaptiveRippleDrawable(
                AppColor.transparent(), colorWithName(Node.Colors.TextColor))
        
        //Set default UI state
        view.findViewById<ImageView>(R.id.iconView).visibility = View.VISIBLE
        view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.VISIBLE
        // Because of this reset, a view that onSelect left in the loading state shows its icon
        // again whenever it is reconfigured.
        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE

        view.setIconAndImage(icon, image, mask, colorWithName(Node.Colors.BackgroundColor))
        view.configureLabel(R.id.textView, name, text_color.toInt())
        view.setBackgroundColor(AppColor.transparent().toInt())
    }

    /**
     * Undoes the spinner swap made in onSelect once a request is finalized. The view can be null
     * when a message arrives, so each lookup is null-safe.
     */
    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        if(message.type == WidgetMessage.Type.REQUEST_FINALIZED) {
            if(show_loading_indicator) {
                view?.findViewById<ImageView>(R.id.iconView)?.visibility = View.VISIBLE
                view?.findViewById<MaskableFrameLayout>(R.id.maskView)?.visibility = View.VISIBLE
                view?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
            }
        }
    }

    /**
     * The spinner is switched on before openLink is called and stays until a REQUEST_FINALIZED
     * message or a new configureView resets it.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
        if(show_loading_indicator) {
            view.findViewById<ImageView>(R.id.iconView).visibility = View.GONE
            view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.GONE
            view.findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        }
        openLink(link)
    }

    override fun isSelectable() = true

    override fun viewResourceIdentifier() = R.layout.button_widget
}
