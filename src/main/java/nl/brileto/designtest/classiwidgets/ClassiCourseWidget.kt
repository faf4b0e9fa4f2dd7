/*
 * Builds a compact course row from its JSON: title, subtitle, one text line, an image and a
 * continue chevron. The data is parsed once at construction and applied in configureView. The link
 * decides whether the row gets a ripple or a plain background, and whether the chevron is visible.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.setBackgroundColor
import org.json.JSONObject

class ClassiCourseWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_course_widget }

    val data = DataStructureClassiCourseWidget(obj)

    override fun configureView(view: View) {
        // Title
        val title = view.findViewById<TextView>(R.id.title)
        title.text = data.title
        title.setAppTextColor(AppColor.textColor(this))

        // Subtitle
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
        subtitle.text = data.subtitle
        subtitle.setIsVisibleBool(data.subtitle.isNotEmpty())
        // The subtitle uses the placeholder color and line1 the base color, unlike the title's
        // text color.
        subtitle.setAppTextColor(AppColor.placeholderColor(this))

        // Line 1
        val line1 = view.findViewById<TextView>(R.id.line1)
        line1.text = data.line1
        line1.setIsVisibleBool(data.line1.isNotEmpty())
        line1.setAppTextColor(AppColor.baseColor(this))

        preloadLink(data.link)
        // The click listener is attached whatever the link's state. Only the background and the
        // chevron depend on isDefined.
        view.setOnClickListener { openLink(data.link) }

        // A defined link gets the ripple background. Otherwise the view gets the app background
        // color, converted with toInt for setBackgroundColor.
        if (data.link.isDefined()) {
            view.setRipple(this)
        } else {
            view.setBackgroundColor(AppColor.backgroundColor(this).toInt())

        }


        // The icon is always set, and visibility is applied afterwards from the same link check.
        view.findViewById<ImageHolder>(R.id.continue_button).apply {
            setIcon("cl_chevron_right", 30, AppColor.textColor(this@ClassiCourseWidget))
        }

        view.findViewById<ImageHolder>(R.id.continue_button).apply {
            setIsVisibleBool(data.link.isDefined())
        }
        // Image
        val image = view.findViewById<ImageHolder>(R.id.image)
        // The image is set unconditionally, with no empty check like the text fields have.
        image.setImage(data.image)


    }


}
