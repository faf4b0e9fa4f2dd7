/*
 * Shows a swipeable pager of the images listed in the JSON "images" array, next to a
 * "current/total" counter. A tap on a page passes the whole list and that page's position to
 * MediaServerUtil.openGallery. The list is built once in the constructor and is then shared by the
 * adapter, the click handlers and the page listener.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.ImageSliderViewPager
import nl.brileto.designtest.support.MediaServerUtil

import org.json.JSONObject

/**
 * Swipes through the images; a tap opens them in the gallery
 */
class PhotoSliderWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {

    /**
     * Each entry gives its "image" string. An entry without one yields "" instead of being
     * dropped, so positions still match the JSON array.
     */
    val images: List<String> = obj.getJSONObjectArray("images").map { it.getStringWithDefault("image", "") }

    override fun viewResourceIdentifier(): Int = R.layout.photo_slider_widget

    override fun configureView(view: View) {
        val pager = view.findViewById<ImageSliderViewPager>(R.id.pager)
        val counter = view.findViewById<TextView>(R.id.counter)

        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // instantiateItem returns the ImageHolder itself as the page key, so an identity check
            // is enough here.
            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageHolder(container.context, null)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                image.setImage(images[position])
                image.setOnClickListener { MediaServerUtil.openGallery(it.context, images, position) }
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }

        // The counter is hidden for a single image or none. With three images it starts at "1/3".
        counter.visibility = if (images.size > 1) View.VISIBLE else View.GONE
        counter.text = "1/${images.size}"
        // Clearing the old listeners first stops a view that is configured again from adding one
        // more counter listener on each call.
        pager.clearOnPageChangeListeners()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                counter.text = "${position + 1}/${images.size}"
            }
        })
    }
}
