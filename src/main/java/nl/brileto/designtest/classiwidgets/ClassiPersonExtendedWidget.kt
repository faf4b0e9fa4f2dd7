/*
 * Renders a person row with a title, an image, a chevron, a row of small icon buttons built at
 * runtime, an optional icon over the image and an optional round action button. configureView
 * creates one CircleButton per entry of data.icons, empties the icons container and adds the
 * buttons back with computed margins. The row opens the data's link, and the action button opens
 * its own.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPersonExtendedWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiPersonExtendedWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiPersonExtendedWidget(obj)

    override fun configureView(view: View) {

        this.customSeparator = Widget.SeparatorSettings(64f, 16f)

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        this.preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }
        view.setRipple(this)


        val icons = data.icons.map {
            // Each button is built in code with the row's context: inner size 11, outer size 16,
            // elevation 15, and clipToOutline turned off where the API level is at least Lollipop,
            // the level that added it.
            val but = CircleButton(view.context, null)
            but.inner_size = 11f
            but.outer_size = 16f
            but.set_elevation = 15f
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                but.setClipToOutline(false)
            }
            but.setIconParticle(it, this)
            but
        }


        // With no icons the whole container is hidden.
        if (data.icons.isEmpty()) {
            view.findViewById<RelativeLayout>(R.id.icons).visibility = View.GONE
        } else {
            view.findViewById<RelativeLayout>(R.id.icons).visibility = View.VISIBLE
        }

        // Clearing first stops a reconfigured view from stacking new buttons on top of earlier
        // ones, since addView only appends.
        view.findViewById<RelativeLayout>(R.id.icons).removeAllViews()

        // Icons are laid out in a row, overlapping slightly (1.3 icon widths apart)
        val icon_size = view.context.convertDpToPixel(16f)
        icons.forEachIndexed { index, circleButton ->
            val lp = RelativeLayout.LayoutParams(icon_size, icon_size)
            lp.topMargin = icon_size / 2
            // toInt applies to the whole product, so rounding does not add up across icons; with
            // icon_size 32 px, topMargin is 16 and leftMargin is 16, 57 and 99 for indexes 0, 1
            // and 2.
            lp.leftMargin = lp.topMargin + (index * icon_size * 1.3).toInt()
            circleButton.layoutParams = lp
            view.findViewById<RelativeLayout>(R.id.icons).addView(circleButton)
        }

        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))
        if (data.imageIcon != null) {
            // Debug log with the title whenever an image icon is present.
            AlmaLog.d("Got Icon " + data.title)
            view.findViewById<CircleButton>(R.id.image_icon).visibility = View.VISIBLE

            view.findViewById<CircleButton>(R.id.image_icon).outer_size = 20f
            view.findViewById<CircleButton>(R.id.image_icon).inner_size = 13f
            view.findViewById<CircleButton>(R.id.image_icon).setIconParticle(data.imageIcon, this)
        } else {
            view.findViewById<CircleButton>(R.id.image_icon).visibility = View.GONE
        }

        if (data.button != null) {
            view.findViewById<CircleButton>(R.id.button).visibility = View.VISIBLE
            view.findViewById<CircleButton>(R.id.button).outer_size = 25f
            view.findViewById<CircleButton>(R.id.button).inner_size = 25f
            view.findViewById<CircleButton>(R.id.button).setButtonParticle(data.button, this)
            // The button's own listener handles taps on it, so it opens the button link rather
            // than the row link.
            view.findViewById<CircleButton>(R.id.button).setOnClickListener { openLink(data.button.link) }
        } else {
            view.findViewById<CircleButton>(R.id.button).visibility = View.GONE
        }
    }

    override fun viewResourceIdentifier() = R.layout.classi_person_extended_widget
}
