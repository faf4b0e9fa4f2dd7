/*
 * Draws a course entry with a title, an optional subtitle, a badge styled by data.badge_style, an
 * image and a chevron. Tapping it opens data.link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseBadgeWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * The view comes from classi_course_badge_widget, and the fields come from a
 * DataStructureClassiCourseBadgeWidget built from the same JSON handed to Widget.
 */
class ClassiCourseBadgeWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_course_badge_widget

    val data = DataStructureClassiCourseBadgeWidget(obj)

    override fun configureView(view: View) {
        val title = view.findViewById<TextView>(R.id.title)
        title.text = data.title
        title.setAppTextColor(AppColor.textColor(this))

        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        subtitle.text = data.subtitle
        // An empty subtitle is hidden rather than left as blank space.
        subtitle.setIsVisibleBool(data.subtitle.isNotEmpty())
        subtitle.setAppTextColor(AppColor.placeholderColor(this))

        view.findViewById<BadgeIcon>(R.id.badge).setParticle(data.badge, data.badge_style(this), this)

        // The link is preloaded and the click handler is set even when the link is undefined. Only
        // the ripple and the chevron depend on isDefined().
        preloadLink(data.link)
        view.setOnClickListener { openLink(data.link) }
        if (data.link.isDefined()) view.setRipple(this)

        view.findViewById<ImageHolder>(R.id.continue_button).apply {
            setIcon("md-chevron-right", 30, AppColor.textColor(this@ClassiCourseBadgeWidget))
            setIsVisibleBool(data.link.isDefined())
        }
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
    }
}
