/*
 * Renders a person heading from a JSON object that is parsed once into a data structure. It shows
 * a title, a subtitle, an image colored from the image style and a row of small icon buttons.
 * Tapping anywhere on the view follows the link when one is defined and otherwise opens the image
 * in a gallery.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiHeadingPersonWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiHeadingPersonWidget(val obj: JSONObject, parent: Node): Widget(obj, parent) {

    val data = DataStructureClassiHeadingPersonWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_heading_person_widget
    }

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        // The image style's text color wins; without one, the base color is used.
        val imagecolor = data.image_style(this).text_color ?: AppColor.baseColor(this)

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image, imagecolor.toInt())

        view.setOnClickListener {
            // With no link and a blank image, the tap does nothing. A non-blank image opens as a
            // one-item gallery.
            if ( data.link.isUndefined() ) {
                if ( ! data.image.isBlank() ) {
                    MediaServerUtil.openGallery(view.context, listOf(data.image))
                }
            } else {
                openLink(data.link)
            }
        }


        // Icons use inner size 12, outer size 16 and elevation 5. As in the other heading widgets,
        // each one is followed by a 10x10 spacer.
        this.data.icons.map({CircleButton(view.context, null).apply { inner_size = 12f; outer_size = 16f; setIconParticle(it, this@ClassiHeadingPersonWidget); ViewCompat.setElevation(this, 5f) } }).let({ buttons ->
            // put a 10x10 spacer after every button
            buttons.zip(buttons.map { View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10) } }).flatMap { listOf(it.first, it.second) }
        }).let({ viewlist ->
            view.findViewById<LinearLayout>(R.id.iconrow).removeAllViews()
            // Icons are appended in data order to the row emptied just above. The row's visibility
            // is never changed here, so an empty icon list leaves it empty but not hidden.
            viewlist.forEach {
                view.findViewById<LinearLayout>(R.id.iconrow).addView(it)
            }
        })
    }

}
