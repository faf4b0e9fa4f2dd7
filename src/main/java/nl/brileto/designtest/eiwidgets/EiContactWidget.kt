/*
 * Binds a contact row. It sets a styled title and subtitle, sizes and masks the image from
 * data.imageShape, shows an optional badge, and makes the row open data.link on tap. Every
 * configure also sets a full-width separator. Both the image size and its mask come from the
 * single imageShape string, so changing one shape name affects both.
 */
package nl.brileto.designtest.eiwidgets

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiContactWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setMaskShapeBasedOnName
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class EiContactWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiContactWidget(obj)

    override fun configureView(view: View) {
        preloadLink(data.link)
        customSeparator = SeparatorSettings.full()

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        // "big_round" gives a 60dp image. Every other value, including "round", gives 40dp. The
        // converted value is used for both width and height, so the image is always square.
        val imageSize = when (data.imageShape) {
            "big_round" -> view.context.convertDpToPixel(60f)
            else -> view.context.convertDpToPixel(40f)
        }
        val params = FrameLayout.LayoutParams(imageSize, imageSize)
        view.findViewById<ImageHolder>(R.id.image).layoutParams = params

        // The mask shape is chosen from the same name that picked the size above.
        view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMaskShapeBasedOnName(data.imageShape)

        view.setOnClickListener {
            openLink(data.link)
        }


        // Both branches set visibility explicitly, so the badge always matches the current data.
        // When a badge exists, its style is copied with max_lines = 2 and ellipsized at the end,
        // so long badge text is cut off with an ellipsis after two lines. When there is no badge,
        // GONE removes the view from the layout so it takes no space.
        if (data.badge != null) {
            view.findViewById<BadgeIcon>(R.id.badge).setParticle(data.badge, data.badge_style(this).copy(max_lines = 2), this)
            view.findViewById<BadgeIcon>(R.id.badge).visibility = View.VISIBLE
            view.findViewById<BadgeIcon>(R.id.badge).ellipsize = TextUtils.TruncateAt.END
        } else {
            view.findViewById<BadgeIcon>(R.id.badge).visibility = View.GONE
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_contact_widget
    }

}
