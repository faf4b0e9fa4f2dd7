/*
 * Renders a large heading from a JSON object that is parsed once into a data structure. It shows a
 * title and subtitle with their styles, an image, a badge and a row of floating icon buttons.
 * configureView builds one circle button per button entry, and each button opens its own link with
 * itself passed along. The buttons are padded with 10x10 spacers and placed in the float_buttons
 * container.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiHeadingLargeWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiHeadingLargeWidget(val obj: JSONObject, parent: Node): Widget(obj, parent) {

    val data = DataStructureClassiHeadingLargeWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_heading_large_widget
    }

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        // Red is passed as the color argument here, whereas the other heading widgets take this
        // color from the image style.
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image, AppColor.red().toInt())
        view.findViewById<ImageHolder>(R.id.image).setDefaultPlaceholders()

        val badge_style = data.badge_style(this)
        view.findViewById<BadgeIcon>(R.id.badge).setParticle(data.badge, badge_style, this)

        view.findViewById<LinearLayout>(R.id.float_buttons).removeAllViews()

        this.data.buttons.map({ particle ->
            CircleButton(view.context, null)
                    .also { it.fallback = LinearLayout.LayoutParams(1,1) }
                    .apply { setSettings(CircleButton.SettingsIcon(border_width = 5, outer_size = 56f, inner_size = 32f, icon = particle.icon, background = AppColor.baseColor(this@ClassiHeadingLargeWidget), text_color = AppColor.invertedTextColor(this@ClassiHeadingLargeWidget))) }
                    .apply { setOnClickListener { openLink(particle.link, this) } }
        }).let({ buttons ->
            // put a 10x10 spacer after every button
            buttons.zip(buttons.map { View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10) } }).flatMap { listOf(it.first, it.second) }
        }).let({ viewlist ->
            view.findViewById<LinearLayout>(R.id.float_buttons).removeAllViews()
            // Reversing [b1, s1, b2, s2] adds s2, b2, s1, b1. The buttons therefore appear in
            // reverse data order, with a spacer before each button rather than after it.
            viewlist.reversed().forEach {
                view.findViewById<LinearLayout>(R.id.float_buttons).addView(it)
            }
            // The container is made visible even when there are no buttons, in which case it stays
            // empty.
            view.findViewById<LinearLayout>(R.id.float_buttons).visibility = View.VISIBLE
        })
    }

}
