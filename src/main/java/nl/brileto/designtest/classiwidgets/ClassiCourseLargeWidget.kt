/*
 * Builds a large course card from its JSON. The JSON is parsed once into a data object when the
 * widget is constructed, and configureView then fills the inflated layout with title, subtitle,
 * two text lines, a line-2 icon, an image, a continue chevron and an optional badge. Empty text
 * fields hide their views. A defined link adds a click handler, a ripple and a visible chevron.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseLargeWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertSptoPixels
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.setBackgroundColor
import org.json.JSONObject

class ClassiCourseLargeWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_course_large_widget }

    /**
     * Parsed once at construction. Every later configureView call reads this same object, so
     * re-binding does not re-read the JSON.
     */
    val data = DataStructureClassiCourseLargeWidget(obj)



    override fun configureView(view: View) {

        // Title
        val title = view.findViewById<TextView>(R.id.title)
        title.text = data.title
        title.setAppTextColor(AppColor.textColor(this))

        // Subtitle
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        subtitle.text = data.subtitle
        // Only a non-empty subtitle is shown, so missing text leaves no blank row.
        subtitle.setIsVisibleBool(data.subtitle.isNotEmpty())
        subtitle.setAppTextColor(AppColor.baseColor(this))

        // Line 1
        val line1 = view.findViewById<TextView>(R.id.line1)
        line1.text = data.line1
        line1.setIsVisibleBool(data.line1.isNotEmpty())
        line1.setAppTextColor(AppColor.textColor(this))

        // Line 2
        val line2 = view.findViewById<TextView>(R.id.line2)
        line2.text = data.line2
        line2.setIsVisibleBool(data.line2.isNotEmpty())
        line2.setAppTextColor(AppColor.textColor(this))

        val line2icon = view.findViewById<CircleButton>(R.id.line2_icon)
        // The icon's visibility follows the line-2 text, not line2Icon. An icon with empty line-2
        // text stays hidden, and line-2 text without an icon leaves the button visible with no
        // particle set here.
        line2icon.setIsVisibleBool(data.line2.isNotEmpty())


        if (data.line2Icon != null) {
            // The sizes (20 outer, 15 inner) are assigned before setIconParticle runs.
            line2icon.outer_size = 20.0f
            line2icon.inner_size = 15.0f

            line2icon.setIconParticle(data.line2Icon, this)
            line2icon.setBackgroundColor(Color.TRANSPARENT)

        }

        // The link is preloaded even when it is not defined. Only the branch below depends on
        // isDefined.
        preloadLink(data.link)
        // With a defined link the whole card becomes clickable with a ripple and the chevron
        // shows. Otherwise the chevron is GONE and no listener is attached here.
        if (data.link.isDefined()) {
            view.setOnClickListener { openLink(data.link) }


            view.setRipple(this)

            view.findViewById<ImageHolder>(R.id.continue_button).visibility = View.VISIBLE

        } else {
            view.findViewById<ImageHolder>(R.id.continue_button).visibility = View.GONE

        }

        // Image
        val image = view.findViewById<ImageHolder>(R.id.image)
        image.setImage(data.image)

        // The chevron icon is set in both cases, including when the chevron was just made GONE.
        view.findViewById<ImageHolder>(R.id.continue_button).apply {
            setIcon("cl_chevron_right", 30, AppColor.textColor(this@ClassiCourseLargeWidget))
        }

        // Badge
        data.badge?.let { badge ->

            val style = data.badge_style(this).copy( display_wrap = null)

            view.findViewById<BadgeIcon>(R.id.badge).apply {
                setParticle(badge, style , this@ClassiCourseLargeWidget)
                textSize = view.context.convertSptoPixels(4.0f)
                visibility = View.VISIBLE
            }
        } ?: run {
            view.findViewById<BadgeIcon>(R.id.badge).apply {
                visibility = View.GONE
            }
        }
    }


}
