/*
 * Builds a star rating input from its JSON config, colours the rating bar from configured hex
 * strings and submits the rating as decimal text. configureView tints the bar, sets the starting
 * rating, then keeps value in step through the change listener, which formData reads. The colour
 * strings must be in a form Color.parseColor accepts, such as "#00afff", or configureView throws.
 */
package nl.brileto.designtest.widgets.input

import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.RatingBar

import androidx.core.graphics.drawable.DrawableCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData

import org.json.JSONObject

class InputRowStarsWidget(obj: JSONObject, parent: Node) : InputNestedAbstract(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    var value = obj.optDouble("value", 1.0)
    val name = obj.getStringWithDefault("submit_name", "unnamed")
    val fillColor = obj.getStringWithDefault("fill_color", "#00afff")
    var emptyColor = obj.getStringWithDefault("empty_color", "#afffff")


    override fun configureView(view: View) {

        val ratingBar = view.findByIdAndType<RatingBar>(R.id.ratingBar)

        val progressBarLayer = ratingBar.progressDrawable as LayerDrawable

        // The bar's drawable must be a LayerDrawable with at least three layers; layers 0 and 1
        // get the empty colour and layer 2 the fill colour.
        DrawableCompat.setTint(DrawableCompat.wrap(progressBarLayer.getDrawable(0)), Color.parseColor(emptyColor))
        DrawableCompat.setTint(DrawableCompat.wrap(progressBarLayer.getDrawable(2)), Color.parseColor(fillColor))
        DrawableCompat.setTint(DrawableCompat.wrap(progressBarLayer.getDrawable(1)), Color.parseColor(emptyColor))

        // The rating is set before the listener is attached, so the starting value does not pass
        // through the listener.
        ratingBar.rating = value.toFloat()
        // The float rating is widened to Double, so 3.5f becomes 3.5.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { pRatingBar, rating, fromUser ->
            value = rating.toDouble()
        }

    }

    override fun formData(): FormData {
        var formData = FormData()
        // A whole rating keeps its decimal part in the text, so 4.0 is submitted as "4.0".
        formData.put(name, "$value")
        return formData
    }

    override fun viewResourceIdentifier(): Int = R.layout.stars_input_field

}
