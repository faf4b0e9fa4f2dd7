/*
 * Builds a slider input from its JSON config, keeps a text label beside the bar in step with it,
 * and submits the chosen number under its submit name. configureView seeds the bar from value and
 * max, then its change listener writes every new progress back into value and the label. formData
 * reads value at call time, so it returns the JSON value until the view has been configured and
 * moved.
 */
package nl.brileto.designtest.widgets.input

import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class InputRowSliderWidget(obj: JSONObject, parent: Node) : InputNestedAbstract(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val name = obj.getStringWithDefault("submit_name", "unnamed")
    /**
     * Mutable because the change listener overwrites it; defaults to 0 when the key is absent.
     */
    var value = obj.optInt("value", 0)
    /**
     * Upper bound of the bar, so the user can pick from 0 to max, 100 by default.
     */
    val max = obj.optInt("max", 100)

    override fun configureView(view: View) {

        val seekBar = view.findByIdAndType<SeekBar>(R.id.seekBar)
        val seekText = view.findByIdAndType<TextView>(R.id.seekBarProgressText)

        seekText.setTextColor(AppColor.textColor(this).toInt())
        seekText.text = "$value"
        seekBar.max = max
        // max is set before progress because SeekBar clamps progress to its current max; with
        // value 150 and max 200, the reverse order would clamp the value to 100 against the
        // default max.
        seekBar.progress = value

        // Tint the track background layer grey
        val progressBarLayer = seekBar.progressDrawable as LayerDrawable
        // Wrapping lets DrawableCompat apply the tint on every supported API level.
        val backgroundDrawable = DrawableCompat.wrap(progressBarLayer.getDrawable(0))
        DrawableCompat.setTint(backgroundDrawable, -0x545455)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener
        {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
            {
                // fromUser is ignored, so changes made in code also update value.
                value = progress

                seekText.text = "$progress"
            }
        })
    }

    override fun formData(): FormData {
            var formData = FormData()
            // The integer is sent as its decimal text, so progress 42 is submitted as "42".
            formData.put(name, "$value")
            return formData
    }

    override fun viewResourceIdentifier(): Int = R.layout.slider_input_field

}
