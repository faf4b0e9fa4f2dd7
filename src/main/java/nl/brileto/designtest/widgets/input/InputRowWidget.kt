/*
 * Builds a row of input fields from the "inputs" array of its JSON config. Each entry's
 * "widget-type" picks the field class, and entries with a missing or unknown type become plain
 * text inputs. Lifecycle calls, messages, value updates and activity results are forwarded to the
 * fields. configureView rebuilds the row's child views in field order, and formData merges each
 * field's data into one result.
 */
package nl.brileto.designtest.widgets.input

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class InputRowWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    /**
     * Fields keep the order of the JSON array and are built with this row's parent rather than the
     * row itself as their parent.
     */
    val fields: List<InputNestedAbstract> = obj.getJSONObjectArray("inputs").map { inputField ->
        when (inputField.getStringWithDefault("widget-type", "")) {
            "input_option_widget" -> InputRowSelectWidget(inputField, parent)
            "input_text" -> InputRowInputWidget(inputField, parent)
            "input_password" -> InputRowPasswordWidget(inputField, parent)
            "input_textarea" -> InputRowTextareaWidget(inputField, parent)
            "input_stars" -> InputRowStarsWidget(inputField, parent)
            "input_switch" -> InputRowSwitchWidget(inputField, parent)
            "input_slider" -> InputRowSliderWidget(inputField, parent)
            else -> InputRowInputWidget(inputField, parent)
        }
    }

    override fun onDestroy() {
        fields.forEach { it.onDestroy() }
    }

    override fun onMessage(message: WidgetMessage) {
        fields.forEach { it.onMessage(message) }
    }

    override fun updateValue(label: String, data: String) {
        fields.forEach { it.updateValue(label, data) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // any stops at the first field that returns true, so fields after it do not receive the
        // result.
        return fields.any { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun configureView(view: View) {
        val container = view as LinearLayout
        // Clearing first means configuring the same view again does not leave a second set of
        // field views behind.
        container.removeAllViews()

        fields.forEach { loadViewForField(view, container, it) }
    }

    private fun loadViewForField(view: View, container: LinearLayout, field: InputNestedAbstract) {
        val context = view.context
        val childView = context.inflate(field.viewResourceIdentifier())
        // The layout weight is 100 divided by the field's width, so width 50 gives weight 2 and
        // width 25 gives weight 4.
        childView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100.0f / field.width)
        // Each child is configured before it is added to the container.
        field.configureView(childView)
        container.addView(childView)
    }

    override fun formData(): FormData {
        var returnData = FormData()
        // Field data is merged in field order.
        fields.forEach { returnData.putAll(it.formData()) }
        return returnData
    }

    override fun viewResourceIdentifier(): Int = R.layout.input_row_widget

}
