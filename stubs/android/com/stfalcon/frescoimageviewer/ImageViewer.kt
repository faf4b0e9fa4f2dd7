// Stand-in for stfalcon FrescoImageViewer (not served): shows the images full screen in a dialog, starting at the given one.
package com.stfalcon.frescoimageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView

object ImageViewer {
    fun interface OnImageChangeListener {
        fun onImageChange(position: Int)
    }

    class Builder(private val context: Context, private val images: List<String>) {
        private var startPosition = 0
        private var hierarchy = GenericDraweeHierarchyBuilder.newInstance(context.resources)
        private var overlayView: View? = null
        private var listener: OnImageChangeListener? = null

        fun setStartPosition(position: Int) = apply { startPosition = position }
        fun setCustomDraweeHierarchyBuilder(builder: GenericDraweeHierarchyBuilder) = apply { hierarchy = builder }
        fun setOverlayView(view: View) = apply { overlayView = view }
        fun setImageChangeListener(listener: OnImageChangeListener) = apply { this.listener = listener }

        fun show() {
            val pager = ViewPager(context)
            pager.adapter = object : PagerAdapter() {
                override fun getCount() = images.size
                override fun isViewFromObject(view: View, item: Any) = view === item

                // Pages are plain drawee views, without FrescoImageViewer's pinch zoom or
                // swipe-to-dismiss.
                override fun instantiateItem(container: ViewGroup, position: Int) = SimpleDraweeView(context).also {
                    it.hierarchy = hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build()
                    it.setImageURI(images[position])
                    container.addView(it)
                }

                override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
            }
            pager.currentItem = startPosition
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    listener?.onImageChange(position)
                }
            })
            val root = FrameLayout(context).apply {
                setBackgroundColor(Color.BLACK)
                addView(pager)
                overlayView?.let { addView(it) }
            }
            Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply { setContentView(root) }.show()
            listener?.onImageChange(startPosition)
        }
    }
}
