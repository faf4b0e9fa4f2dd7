/*
 * Shows a participant row with a title, an image, a row of coloured icon badges and an optional
 * on/off switch, all read from a JSON object. configureView wires the switch so that each toggle
 * stores the new state in value and opens the onchange link. onMessage can overwrite that state
 * from a callback result, and formData reports it under submit_name. Tapping the row or selecting
 * it opens link, which is preloaded when the view is configured.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class ParticipantWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int {
        return R.layout.participant_widget
    }

    val title: String = obj.getStringWithDefault("title", "")
    val image: String = obj.getStringWithDefault("image", "")
    /**
     * Mutable, because the switch listener and callback messages both write it and formData reads
     * it.
     */
    var value: Boolean = obj.optBoolean("value", false)
    val submit_name: String = obj.getStringWithDefault("submit_name", "")
    val onchange: Link = obj.optLink( "onchange")
    val link: Link = obj.optLink( "link")
    val icons: List<Icon> = obj.getJSONObjectArray("icons").map { it -> Icon(it) }

    override fun configureView(view: View) {

        preloadLink(link)

        if (link.isDefined()) {
            view.setRipple(this)
        }
        view.findViewById<TextView>(R.id.titleLabel).text = title

        view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(AppColor("#F2F2F2").toInt())
        if (image.isNotBlank()) {
            view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
        }
        view.findViewById<MaskableFrameLayout>(R.id.imageViewMask).setOnClickListener { openLink(Link.openImage(image)) }

        // The holder is cleared first so that icons do not pile up when configureView runs again
        // on the same view.
        view.findViewById<LinearLayout>(R.id.iconHolder).removeAllViews()
        icons.forEach {
            // activity is force-unwrapped, so configuring a view that has icons requires the
            // widget to have an activity.
            val iconView = activity!!.inflate(R.layout.participant_widget_icon)
            iconView.findViewById<ImageHolder>(R.id.icon_badge).setImage(it.icon, AppColor.white().toInt())
            iconView.setColoredCircle(it.background_color)
            view.findViewById<LinearLayout>(R.id.iconHolder).addView(iconView)
            // This is called after addView, once the icon has layout params from its LinearLayout
            // parent.
            iconView.updateLinearLayoutParams(null, null, null, null, 10)
        }

        // The switch is only visible when there is a submit_name to report its value under.
        view.findViewById<Switch>(R.id.switch_button).setIsVisibleBool(submit_name.isNotBlank())

        // An empty listener is installed before isChecked is set, so applying the initial value
        // does not run any earlier listener and does not fire onchange.
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener { buttonView, isChecked ->
        }
        view.findViewById<Switch>(R.id.switch_button).isChecked = value

        // Tapping anywhere on the holder flips the switch, which runs the change listener attached
        // below.
        view.findViewById<LinearLayout>(R.id.checkbox_holder).setOnClickListener {
            view.findViewById<Switch>(R.id.switch_button).isChecked = !view.findViewById<Switch>(R.id.switch_button).isChecked
        }
        // This listener is attached only after the initial state is set, so configuring the view
        // never triggers onchange by itself.
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener { buttonView, isChecked ->
            value = isChecked
            openLink(onchange)
        }

        if (link.isDefined()) {
            view.setRipple(this)
            view.setOnClickListener {
                openLink(link)
            }
        }
    }

    /**
     * A JSONObject result that contains submit_name sets value and the switch. Otherwise, an error
     * string is logged and the switch is set back to value. In both cases, setting isChecked runs
     * the change listener if the state actually changes, which opens onchange again.
     */
    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        when (message.type) {
            WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK -> {
                val result = message.parameters["result"]
                // Any result that is not a JSONObject is treated as absent, so handling falls
                // through to the error branch.
                val resultJson = if (result is JSONObject) result else null
                val error = message.parameters["error"] as? String

                if (resultJson != null) {
                    if (resultJson.has(submit_name)) {
                        // The return comes before the assignment, so without a view the message is
                        // dropped and value stays unchanged.
                        val view = view ?: return
                        value = resultJson.getBoolean(submit_name)
                        view.findViewById<Switch>(R.id.switch_button).isChecked = value
                    }
                } else if (error != null) {
                    AlmaLog.d(error)
                    val view = view ?: return
                    view.findViewById<Switch>(R.id.switch_button).isChecked = value
                }
            }
            else -> {
            }
        }
    }

    /**
     * Reports the state as the string "true" or "false" under submit_name, even when submit_name
     * is blank.
     */
    override fun formData(): FormData {
        val result = FormData()
        result.put(submit_name, if (value) "true" else "false")
        return result
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    /**
     * One badge from the icons array; a missing background_color falls back to grey.
     */
    class Icon(obj: JSONObject) {
        val icon: String = obj.getStringWithDefault("icon", "")
        val background_color: AppColor = obj.optColor("background_color", AppColor.grey())
    }

    override fun isSelectable(): Boolean {
        return true
    }
}
