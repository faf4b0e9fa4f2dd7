/*
 * Draws one calendar entry, either as a widget of its own through configureView or inside another
 * widget through createItemView. Both paths go through bindItemView, which uses the given widget
 * for colors and for preloading and opening the link. An empty subtitle, line1 or image is hidden.
 * Badges and icon buttons are added in data order.
 */
package nl.brileto.designtest.classiwidgets

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCalendarParticle
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

import org.json.JSONObject

/**
 * One item of a calendar; [ClassiCalendarWidget] draws its items with [createItemView]
 */
class ClassiCalendarItemWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_calendar_item_widget

    val data = DataStructureClassiCalendarParticle(obj)

    override fun configureView(view: View) {
        // When this item stands on its own, padding is used as the separator from its neighbours.
        customSeparator = SeparatorSettings.padding()
        bindItemView(view, data, this)
    }

    companion object {
        fun createItemView(data: DataStructureClassiCalendarParticle, context: Context, widget: Widget): View {
            val view = context.inflate(R.layout.classi_calendar_item_widget)
            // The view is bound right away, so callers get a finished view that they only need to
            // add.
            bindItemView(view, data, widget)
            return view
        }

        fun bindItemView(view: View, data: DataStructureClassiCalendarParticle, widget: Widget) {
            // An inactive item (state false) is drawn faded
            view.alpha = if (data.state) 1f else 0.5f

            // Title, subtitle and line1 take their colors from the widget passed in, so an
            // embedded item follows its parent widget's colors.
            view.findViewById<TextView>(R.id.title).text = data.title
            view.findViewById<TextView>(R.id.title).setAppTextColor(AppColor.textColor(widget))

            view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
            view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.isNotEmpty())
            view.findViewById<TextView>(R.id.subtitle).setAppTextColor(AppColor.placeholderColor(widget))

            view.findViewById<TextView>(R.id.line1).text = data.line1
            view.findViewById<TextView>(R.id.line1).setIsVisibleBool(data.line1.isNotEmpty())
            view.findViewById<TextView>(R.id.line1).setAppTextColor(AppColor.baseColor(widget))

            view.findViewById<ImageHolder>(R.id.image).setIsVisibleBool(data.image.isNotEmpty())
            view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

            val badges = view.findViewById<LinearLayout>(R.id.badges)
            // Badges and icons are cleared first, so binding the same view again does not pile up
            // duplicates.
            badges.removeAllViews()
            data.badges.forEach {
                badges.addView(BadgeIcon(view.context, null).apply { setParticle(it, WidgetStyle(), widget) })
            }

            val icons = view.findViewById<LinearLayout>(R.id.icons)
            icons.removeAllViews()
            data.icons.forEach {
                icons.addView(CircleButton(view.context, null).apply {
                    outer_size = 24f
                    inner_size = 16f
                    setIconParticle(it, widget)
                })
            }

            val link = data.link
            // The chevron is shown only for a non-null link that isDefined(). Without one, the
            // chevron is hidden and no ripple or click handler is set.
            view.findViewById<ImageHolder>(R.id.continue_button).apply {
                setIcon("md-chevron-right", 30, AppColor.textColor(widget))
                setIsVisibleBool(link != null && link.isDefined())
            }
            if (link != null && link.isDefined()) {
                // The link is preloaded as soon as the item is bound, before any tap.
                widget.preloadLink(link)
                view.setRipple(widget)
                view.setOnClickListener { widget.openLink(link) }
            }
        }
    }
}
