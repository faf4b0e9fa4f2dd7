/*
 * Builds an explanation card with an optional image, a title, body text and an optional button.
 * The layout is picked by whether the image string is non-blank, and configureView checks the same
 * condition before touching the image view. setRecyclerSize stretches the content holder to fill
 * the height left below earlier widgets.
 */
package nl.brileto.designtest.classiwidgets

import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.max

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiExplanationWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiExplanationWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    val data = DataStructureClassiExplanationWidget(obj)

    /**
     * A blank or whitespace-only image selects the layout without an image view. configureView's
     * matching check means imageView is only looked up when this layout has one.
     */
    override fun viewResourceIdentifier(): Int {
        return if (data.image.isNotBlank()) {
            R.layout.classi_explanation_widget
        } else {
            R.layout.classi_explanation_widget_without_image
        }
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        AlmaLog.d("width $width height $height")
        // A height of 0 or less leaves the holder's size untouched.
        if (height > 0) {
            // Fill the space left by the preceding widgets, but at least 70% of the width
            val heightOffset = before.mapNotNull { it.view?.height }.sum()
            val newPercentage = (width.toDouble() * 0.7).toInt()
            val computedHeight = max(newPercentage, height - heightOffset)

            AlmaLog.d("Height $newPercentage $height $heightOffset $computedHeight")
            view.findViewById<ConstraintLayout>(R.id.constraint_holder).layoutParamsSetSize(width = width, height = computedHeight)
        }

    }

    override fun configureView(view: View) {
        if (data.image.isNotBlank()) {
            val imageView = view.findViewById<ImageHolder>(R.id.imageView)
            // The image is requested at height 250 and fit-centered inside the view.
            imageView.setImage(data.image, height = 250)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }

        val title = view.findViewById<TextView>(R.id.title)
        title.text = data.title

        title.setWidgetStyle(data.title_style(this))


        // Replace all newlines in the text with spaces in versions lower than SDK 20
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            view.findViewById<TextView>(R.id.text).text = data.text.replace("\n", " ")
        } else {
            view.findViewById<TextView>(R.id.text).text = data.text
        }


        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))




        // With a button present, its link is preloaded and its title, click handler and style are
        // applied. The background falls back to the highlight color when the style has none, and
        // the radius of 100 rounds the ends fully.
        data.button?.let { button ->
            preloadLink(button.link)

            view.findViewById<TextView>(R.id.button).apply {
                text = button.title
                setOnClickListener { openLink(button.link) }
                setWidgetStyle(data.button_style(this@ClassiExplanationWidget))
                val backgroundColor = data.button_style(this@ClassiExplanationWidget).background_color ?: AppColor.highlightColor( this@ClassiExplanationWidget)
                setRoundedBackground(backgroundColor, border_radius = 100f)

            }

            view.findViewById<FrameLayout>(R.id.button_holder).visibility = View.VISIBLE
        } ?: run {
            // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
            // button.
            view.findViewById<FrameLayout>(R.id.button_holder).visibility = View.INVISIBLE
        }


    }


}
