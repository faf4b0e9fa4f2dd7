/*
 * Builds a page header widget from a JSON object, reading every field once at construction and
 * falling back to a default when a field is missing. configureView applies those fields to the
 * inflated header layout. It sets the header height from header_type, then sets the title and
 * subtitle labels or hides them. It shows an optional background image that opens a gallery when
 * tapped, and shows or collapses an optional foreground image.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import kotlinx.android.synthetic.main.page_image_header_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.setLabelOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class PageImageHeaderWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val subtitle: String = obj.getStringWithDefault("sub_title", "")
    val image: String = obj.getStringWithDefault("image", "")
    val background: String = obj.getStringWithDefault("background", "")
    /**
     * Only the value "big" changes anything: it gives a 400 dp header. Any other value, including
     * the default "normal", gives 200 dp.
     */
    val header_type: String = obj.getStringWithDefault("header_type", "normal")


    override fun viewResourceIdentifier(): Int {
        return R.layout.page_image_header_widget

    }

    override fun configureView(view: View) {

        // The params object is read, changed and assigned back to the view, because assigning
        // layout params is what makes the view apply the new height.
        val params: ViewGroup.LayoutParams = view.findViewById<RelativeLayout>(R.id.rel_header_holder).layoutParams
        params.height = if (header_type == "big") view.context.convertDpToPixel(400f) else view.context.convertDpToPixel(200f)
        view.findViewById<RelativeLayout>(R.id.rel_header_holder).layoutParams  = params


        view.backgroundColor = Color.WHITE
        view.titleLabel.setTextColor(AppColor.white().toInt())
        view.subtitleLabel.setTextColor(AppColor.white().toInt())

        view.titleLabel.setLabelOrHide(title)
        view.subtitleLabel.setLabelOrHide(subtitle)

        // With an empty background, no image is loaded and the header holder gets no tap handler.
        if (background.isNotEmpty()) {
            view.backgroundView.setImage(background)
            view.rel_header_holder.setOnClickListener {
                MediaServerUtil.openGallery(view.context, listOf(background))
            }
        }

        // This check uses isNotBlank, while the background check uses isNotEmpty, so an image
        // value of only whitespace still collapses the view. GONE also removes the space the view
        // takes in the layout.
        if (image.isNotBlank()) {

            view.imageView.visibility = View.VISIBLE
            view.imageView.setImage(image)

        } else {
            view.imageView.visibility = View.GONE

        }


    }

}
