/*
 * Builds a row of image tiles from data.images each time the widget is given its recycler size, so
 * tile widths follow the available width and not a fixed layout. configureView does nothing here,
 * and all content is built in setRecyclerSize after the superclass call. Each tile is inflated,
 * given its image and a click handler that passes the tile's own link to openLink, and added to
 * the images container.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiImageScrollWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class ClassiImageScrollWidget(val obj: JSONObject, parent: Node): Widget(obj,parent) {
	override fun viewResourceIdentifier(): Int {
		return R.layout.classi_image_scroll_widget
	} 
	
	override fun configureView(view: View) {

	}

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)

        // Tile width in pixels is the width minus 20dp, divided by 5.4 and not counting each
        // tile's 10dp margin. For example, a width of 1080 with 20dp as 60 px gives 1020 / 5.4 ≈
        // 188.9, and the layout params truncate this to 188.
        val width = (width - view.context.convertDpToPixel(20f)).toDouble() * (1.0 / 5.4)

        val images = view.findViewById<LinearLayout>(R.id.images)

        // Clearing first means a repeated size call rebuilds the tiles instead of appending a
        // second set.
        images.removeAllViews()

        data.images.map { particle ->
            val s = view.context.inflate(R.layout.classi_image_scroll_widget_image)

            val image = s.findViewById<ImageHolder>(R.id.image)
            image.setImage(particle.image)

            s.setOnClickListener {
				openLink(particle.link)
            }

            val p  = LinearLayout.LayoutParams(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            p.leftMargin = view.context.convertDpToPixel(10f)
            p.topMargin = view.context.convertDpToPixel(10f)
            s.layoutParams = p

            images.addView(s)
        }
    }

	val data = DataStructureClassiImageScrollWidget(obj)
}
