/*
 * Shows a contact row with a title, an optional subtitle and an image, plus a badge that acts as a
 * checkbox for the boolean value. Tapping the row flips value, redraws the badge and opens the
 * onchange link. A callback message can also set value from a result object keyed by submit_name.
 * updateCheckbox is the single place that turns value into the badge, and formData submits value
 * as the text true or false.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import org.jetbrains.anko.textColor

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.BadgeElement
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class InputSelectContactWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {

    val title = obj.getStringWithDefault("title", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val image = obj.getStringWithDefault("image", "")
    /**
     * Mutable selection state, changed by clicks and by UPDATE_VALUE_FROM_CALLBACK messages.
     */
    var value = obj.optBoolean("value", false)
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val onchange = obj.optLink("onchange")

    override fun viewResourceIdentifier() : Int {
        return R.layout.input_select_contact_widget
    }

    override fun configureView(view: View) {
        view.setRipple(this)

        view.findViewById<TextView>(R.id.titleLabel)!!.text = title
        view.findViewById<TextView>(R.id.titleLabel)!!.textColor = AppColor.textColor(this).toInt()

        view.findViewById<TextView>(R.id.subtitleLabel)!!.textColor = AppColor.textColor(this).toInt()
        // A blank subtitle, including one that is only whitespace, hides the label with GONE so it
        // takes no space.
        if (!subtitle.isBlank()) {
            view.findViewById<TextView>(R.id.subtitleLabel)!!.text = subtitle
            view.findViewById<TextView>(R.id.subtitleLabel)!!.visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.subtitleLabel)!!.visibility = View.GONE
        }

        val circ = view.findViewById<ImageHolder>(R.id.imageView)
        circ.setBackgroundColor(AppColor("#F2F2F2").toInt())
        val img = view.findViewById<ImageHolder>(R.id.imageView)
        img.setImage(image)


        // Draws the badge for the initial value before any click.
        updateCheckbox(view)


        view.setOnClickListener {
            // The toggle happens before openLink, so the link runs after the new state is set and
            // drawn.
            value = !value

            updateCheckbox(view)

            openLink(onchange)
        }
    }

    private fun updateCheckbox(view: View) {
        if (value) {
            // Selected shows a check icon; unselected sets an empty string, leaving a badge with
            // no mark; both calls pass the same contrast and white colors.
            view.findViewById<BadgeElement>(R.id.badge)!!.setBadgeIcon("md-check", AppColor.contrastColor(this), AppColor.white())
        } else {
            view.findViewById<BadgeElement>(R.id.badge)!!.setBadgeString("", AppColor.contrastColor(this), AppColor.white())
        }
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        when (message.type) {
            WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK -> {
                val response = message.parameters["result"] as? JSONObject
                val errorMessage = message.parameters["error"] as? String

                if (response != null) {
                    // Requires both the key and an existing view; if the view is null the result
                    // is dropped and value stays unchanged. getBoolean throws if the entry is
                    // neither a boolean nor the text true or false.
                    if (response.has(submit_name) && view != null) {
                        value = response.getBoolean(submit_name)
                        updateCheckbox(view!!)
                    }
                } else if (errorMessage != null) {
                    AlmaLog.d(errorMessage)
                }
            }
            else -> {}
        }
    }

    override fun formData(): FormData {
        // Starts from a new FormData rather than super.formData(), so only this widget's single
        // entry is returned, e.g. submit_name mapped to "true".
        val formData = FormData()
        formData.put(submit_name, "$value")
        return formData
    }

}
