/*
 * Renders an alert card from a JSON object. The constructor builds the data holder once.
 * configureView then fills the inflated layout from it: it paints the brand background, shows or
 * hides the leading icon, the top-right button and the subtitle, and rebuilds the action button
 * area. Each button sends taps to openLink with that button's own link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import kotlinx.android.synthetic.main.classi_alert_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiAlertWidget
import nl.brileto.designtest.elements.CircularButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiAlertWidget(val obj: JSONObject, parent: Node) : Widget(obj,parent){

    /**
     * Built once at construction and read again on every configureView call.
     */
    val data = DataStructureClassiAlertWidget(obj)

    override fun configureView(view: View) {
        view.setAppColor(AppColor.brandBackground(this))
        // A blank icon name (empty or only whitespace) hides the icon with GONE, so it takes no
        // layout space.
        if (data.icon.isNotBlank()) {
            view.icon.setIcon(data.icon,40,AppColor.invertedTextColor(this))
            view.icon.visibility = View.VISIBLE
        } else {
            view.icon.visibility = View.GONE
        }
        // A null rightTopButton falls through to run and hides the button. A non-null one gets its
        // icon, is shown, and opens its own link on tap.
        data.rightTopButton?.let { button ->
            view.right_top_button.setIcon(button.icon,40,AppColor.invertedTextColor(this))
            view.right_top_button.visibility = View.VISIBLE
            view.right_top_button.setOnClickListener { openLink(button.link) }
        } ?: run {
            view.right_top_button.visibility = View.GONE
        }

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style())

        view.subtitle.text = data.subtitle
        // font_appearance is cleared on a copy, so the subtitle keeps the rest of its style
        // without it and the style held by data is left as it was.
        view.subtitle.setWidgetStyle(data.subtitle_style().copy(font_appearance = null))
        view.subtitle.setIsVisibleBool(data.subtitle.isNotBlank())

        val actionButton = data.actionButton
        // The area is emptied first so repeated configureView calls on the same view don't stack
        // action buttons. With no actionButton the area stays empty.
        view.action_button.removeAllViews()
        actionButton?.let {
            val b = CircularButton(view.context, null)
            b.setParticle(it,AppColor.invertedTextColor(this))
            // 5 dp of horizontal and 2 dp of vertical padding, converted to pixels for the device
            // density.
            val leftRight = view.context.convertDpToPixel(5f)
            val topBottom = view.context.convertDpToPixel(2f)
            b.setPadding(leftRight,topBottom,leftRight,topBottom)
            b.setOnClickListener { openLink(actionButton.link) }
            view.action_button.addView(b)
        }

    }

    override fun viewResourceIdentifier() = R.layout.classi_alert_widget


}
