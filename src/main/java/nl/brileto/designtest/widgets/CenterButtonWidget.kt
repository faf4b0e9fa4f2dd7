/*
 * Shows a single centred button that opens a link, and can swap its title for a progress spinner
 * while a request runs. configureView picks either a pill style or a flat ripple style, then
 * resets the title to visible and the spinner to invisible. onSelect hides the title and shows the
 * spinner before opening the link, and onMessage reverses this when a REQUEST_FINALIZED message
 * arrives. The swap happens only when show_loading_indicator is set.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class CenterButtonWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {

    val name                        : String = obj.getStringWithDefault("name", "???")
    val subtitle                    : String = obj.getStringWithDefault("sub_title", "???")
    val image                       : String = obj.getStringWithDefault("image", "unknown")
    val link                        : Link = obj.optLink("link")
    /**
     * The pill style is the default; setting no_padding to true selects the flat style.
     */
    val round_button                : Boolean = !obj.optBoolean("no_padding", false)
    val show_loading_indicator      : Boolean = obj.optBoolean("show_loading_indicator", false)

    override fun viewResourceIdentifier(): Int {
        return R.layout.center_button_widget
    }

    override fun configureView(view: View) {
        preloadLink(link)

        if (round_button) {
            val background : RelativeLayout = view.findViewById(R.id.center_background)
            background.setColoredPillButton(AppColor.contrastColor(this), AppColor.highlightColor(this), 15f)
        } else {
            // In the flat style the background gets a ripple, and the container's padding is set
            // to zero on every side.
            val background : RelativeLayout = view.findViewById(R.id.center_background)
            background.setRipple(AppColor.contrastColor(this), AppColor.highlightColor(this))

            val container : LinearLayout = view.findViewById(R.id.button_container)
            container.setPadding(0, 0, 0, 0)
        }

        val title = view.findViewById<TextView>(R.id.titleLabel)
        title.visibility = View.VISIBLE

        val loadingView = view.findViewById<ProgressBar>(R.id.loading)
        loadingView.visibility = View.INVISIBLE

        // The title text is drawn in the background colour, not the text colour.
        view.configureLabel(R.id.titleLabel, name, colorWithName(Colors.BackgroundColor).toInt())
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if (message.type == WidgetMessage.Type.REQUEST_FINALIZED && show_loading_indicator) {
            // view is nullable here, and when no view is attached the safe calls skip the reset.
            val label = view?.findViewById<TextView>(R.id.titleLabel)
            label?.visibility = View.VISIBLE

            val loadingView = view?.findViewById<ProgressBar>(R.id.loading)
            loadingView?.visibility = View.INVISIBLE
        }
    }

    override fun onSelect(view: View){
        super.onSelect(view)
        if (show_loading_indicator) {
            val label = view.findViewById<TextView>(R.id.titleLabel)
            // INVISIBLE keeps the title's layout space, so the layout does not shift while the
            // spinner shows.
            label.visibility = View.INVISIBLE

            val loadingView = view.findViewById<ProgressBar>(R.id.loading)
            loadingView.visibility = View.VISIBLE

        }
        openLink(link)
    }

    override fun isSelectable(): Boolean {
        return true
    }
}
