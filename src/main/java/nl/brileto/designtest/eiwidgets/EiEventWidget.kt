/*
 * Renders an event row with times, title, subtitle, a coloured line and an optional star toggle,
 * and opens the event link on tap. The star state lives in submitValue. It starts from
 * data.starType, flips when the star is tapped, is overwritten by callback results and is reported
 * through formData. Each change calls request_redraw, so the star is drawn again from the current
 * value.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiEventWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class EiEventWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override
    fun configureView(view: View) {
        preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }
        view.findViewById<TextView>(R.id.start_time).text = data.startTime
        view.findViewById<TextView>(R.id.end_time).text = data.endTime
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.sub_title).text = data.subtitle
        // Falls back to the base colour when the data gives no colour.
        view.findViewById<View>(R.id.line).setBackgroundColor((data.color ?: AppColor.baseColor(this)).toInt())

        // This default size-20 star stays, and the holder's visibility is left as is, for any
        // value other than the three handled below.
        view.findViewById<ImageHolder>(R.id.star).setIcon("md_star", 20, AppColor.baseColor(this))
        when (submitValue) {
            "active" -> {
                view.findViewById<FrameLayout>(R.id.star_holder).setIsVisibleBool(true)
                view.findViewById<ImageHolder>(R.id.star).setIcon("md_star", 30, AppColor.contrastColor(this))
            }
            "inactive" -> {
                view.findViewById<FrameLayout>(R.id.star_holder).setIsVisibleBool(true)
                view.findViewById<ImageHolder>(R.id.star).setIcon("md_star_outline", 30, AppColor.textColor(this))
            }
            "none" -> {
                view.findViewById<FrameLayout>(R.id.star_holder).setIsVisibleBool(false)
            }
        }
        // The tap does nothing without a star link, and the value flips before the link opens, so
        // none becomes active.
        view.findViewById<FrameLayout>(R.id.star_holder).setOnClickListener {
            if (data.starLink.isDefined()) {
                submitValue = if (submitValue == "active") "inactive" else "active"
                request_redraw()
                openLink(data.starLink)
            }
        }
    }

    override
    fun onMessage(message: WidgetMessage) {
        // Only callback updates for this widget's submit name are handled, but every message still
        // reaches the superclass.
        if (message.type == WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK
            && message.parameters.get("submit_name") == getSubmitName()
        ) {
            val error = message.parameters.get("error") as? String
            val result = message.parameters.get("result") as? JSONObject

            // An error takes priority, and a missing or non-object result only shows a toast,
            // leaving the star unchanged.
            when {
                error != null -> {
                    Toast.makeText(view?.context, error, Toast.LENGTH_LONG).show()
                }
                result == null -> {
                    Toast.makeText(view?.context, "No Result", Toast.LENGTH_LONG).show()
                }
                else -> {
                    AlmaLog.d(result.toString() + " && " + result.getBoolean(data.starSubmitName))
                    // getBoolean throws if the result lacks the key or holds no boolean value.
                    submitValue = if (result.getBoolean(data.starSubmitName)) "active" else "inactive"
                    request_redraw()
                }
            }
        }
        super.onMessage(message)
    }

    val data = DataStructureEiEventWidget(obj)

    override
    internal fun viewResourceIdentifier(): Int {
        return R.layout.ei_event_widget
    }


    /**
     * Declared after data, so data is already initialised when starType is read here.
     */
    var submitValue: String = data.starType

    override
    fun getSubmitName(): String? {
        return data.starSubmitName
    }

    override
    fun formData(): FormData {
        val data = super.formData()
        // The local data shadows the property, hence this.data, and every value but active,
        // including none, is sent as false.
        data.put(this.data.starSubmitName, if (submitValue == "active") "true" else "false")
        return data
    }
}
