/*
 * Shows one image with a margin around it and opens data.link on tap, after preloading that link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiImageWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.jetbrains.anko.setMargin
import org.json.JSONObject

class ClassiImageWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiImageWidget(obj)

    override fun configureView(view: View) {
        preloadLink(data.link)
        val image = view.findViewById<ImageHolder>(R.id.image)
        (image.layoutParams as LinearLayout.LayoutParams).setMargin(view.context.convertDpToPixel(data.padding))
        // The margin is data.padding in dp, converted to pixels and applied on all four sides. The
        // cast requires the image's parent in the layout to be a LinearLayout, and requestLayout
        // makes the new margin take effect.
        image.requestLayout()
        image.setImage(data.image)

        view.setOnClickListener {
            openLink(data.link)
        }
    }

    override fun viewResourceIdentifier(): Int = R.layout.classi_image_widget
}
