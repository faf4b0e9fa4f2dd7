/*
 * Shows a swipeable pager of images from the "urls" extra, opening at the "position" extra. The
 * adapter inflates one page per URL with a zoomable ImageHolder and hides that page's spinner once
 * its image has loaded. Each time the primary page is set, a counter such as "2/5" is updated in
 * the activity's layout.
 */
package nl.brileto.designtest.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.image_viewer2.*

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.LocaleOverrule

class ImageViewerActivity : BaseActivity()
{

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        val activity = this
        // The locale is set before setContentView, so the layout is inflated under the overridden
        // locale.
        LocaleOverrule.setLocale(activity)

        setContentView(R.layout.image_viewer2)
        backButton.setIcon("md-arrow-back", 20, AppColor("#222222").toInt())
        backButtonHolder.setColoredCircleButton(AppColor("#EEEEEE"), AppColor("#000000"))
        backButtonHolder.setOnClickListener {
            finish()
        }


        // If no "position" is passed, the pager opens on the first image.
        val selected = intent.getIntExtra("position", 0)
        // A missing "urls" extra throws here.
        val urls = intent.getStringArrayExtra("urls")?.toList()!!
        AlmaLog.d("view images: " + urls.joinToString())

        val adapter = ImageViewerAdapter(activity, urls)

        val pager = activity.findByIdAndType<ViewPager>(R.id.pager)
        pager.adapter = adapter
        pager.currentItem = selected
    }

    class ImageViewerAdapter(val activity: Activity, private val urls : List<String>) : PagerAdapter()
    {
        override fun isViewFromObject(view: View, obj: Any): Boolean
        {
            // A safe cast turns a non-RelativeLayout object into null, which never matches. So a
            // page is recognised only if its inflated root is a RelativeLayout.
            return view == obj as? RelativeLayout
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View
        {
            val view = activity.inflate(R.layout.image_viewer_image)

            val imageView = view.findViewById<ImageHolder>(R.id.imageView)
            val url = urls[position]

            imageView.enableZoom()
            // The callback hides only this page's own progress bar.
            imageView.setImage(url, loaded = {
                view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            })

            // The inflated view is also the key object returned to the pager, and destroyItem
            // removes it by that same reference.
            container.addView(view)
            return view
        }

        override fun getCount(): Int
        {
            return urls.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any)
        {
            container.removeView(obj as View)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any)
        {
            super.setPrimaryItem(container, position, obj)
            // The pager can call this repeatedly for the same page. For position 1 of 3 the
            // counter reads "2/3", and a single image clears it.
            if(urls.size > 1)
            {
                activity.findViewById<TextView>(R.id.count_text).text = "${position + 1}/${urls.size}"
            }
            else
            {
                activity.findViewById<TextView>(R.id.count_text).text = ""
            }
        }
    }
}
