/*
 * Shows a list row with an image, title, subtitle, icon text, badge and star toggle, and opens
 * data.link on tap. The star state lives in submitValue, seeded from data.starType, and
 * configureView draws it for the values "active", "inactive" or "none". A tap on the star field
 * flips the local state and redraws at once, then fires data.starLink. The answer comes back as an
 * UPDATE_VALUE_FROM_CALLBACK message, which either sets the state from the boolean under
 * starSubmitName or shows the error. formData reports the state as "true" or "false".
 */
package nl.brileto.designtest.eiwidgets

import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiTalkWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.isDestroyedBackwardCompat
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject
import android.view.View

/**
 * This widget contains the EI super app talk widget.
 */
class EiTalkWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    override fun viewResourceIdentifier(): Int = R.layout.ei_talk_widget

    val data = DataStructureEiTalkWidget(obj)
    /**
     * Only the strings "active", "inactive" and "none" are matched in configureView.
     */
    var submitValue: String = data.starType

    /**
     * Computed once at construction from the data and the initial star state.
     */
    override var contentHash: Int = data.hashCode() + submitValue.hashCode()

    override fun configureView(view: View) {

        customSeparator = SeparatorSettings(117f, 0f)

        //preload link
        preloadLink(data.link)

        //open link
        view.setOnClickListener {
            openLink(data.link)
        }

        //show stuff
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)



        view.findViewById<TextView>(R.id.title).text = data.title
        // Blank text hides each text view instead of leaving an empty line.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(!data.title.isBlank())
        // Copies the title style with a cap of three lines.
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this).copy(
            max_lines = 3
        ))
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(!data.subtitle.isBlank())
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))


        view.findViewById<TextView>(R.id.icon_text).text = data.iconText
        view.findViewById<TextView>(R.id.icon_text).setIsVisibleBool(!data.iconText.isBlank())
        view.findViewById<TextView>(R.id.icon_text).setWidgetStyle(data.iconText_style(this))

        view.findViewById<ImageHolder>(R.id.icon).setIcon(data.icon, color = AppColor.contrastColor(this))

        // "none" hides the star; any other value leaves the button's visibility and icon as they
        // were.
        when(submitValue) {
            "active" ->{
                view.findViewById<ImageHolder>(R.id.continue_button).setIsVisibleBool(true)
                view.findViewById<ImageHolder>(R.id.continue_button).setIcon("md_star", 30, AppColor.contrastColor(this) )
            }
            "inactive" ->
            {
                view.findViewById<ImageHolder>(R.id.continue_button).setIsVisibleBool(true)
                view.findViewById<ImageHolder>(R.id.continue_button).setIcon("md_star_outline", 30, AppColor.textColor(this))

            }
            "none" -> {
                view.findViewById<ImageHolder>(R.id.continue_button).setIsVisibleBool(false)

            }
        }

        view.findViewById<ImageHolder>(R.id.continue_button).forceLayout()

        // Add an on-click listener that turns the star on/off
        // Only do this when a starlink is defined
        view.findViewById<View>(R.id.iconClickfield).setOnClickListener {
            // Without a starLink a tap does nothing. Otherwise "active" becomes "inactive", and
            // both "inactive" and "none" become "active". The redraw comes before the link, so the
            // star changes before any answer arrives.
            if(data.starLink.isDefined()) {
                // change local values of star
                submitValue = if(submitValue == "active") "inactive" else "active"
                request_redraw()
                openLinkAction(data.starLink)
            }
        }

        view.findViewById<BadgeIcon>(R.id.iconrow).setParticle(data.badge, WidgetStyle(), this)
    }

    override fun getSubmitName() = data.starSubmitName

    override fun onMessage(message: WidgetMessage) {


        if(message.type == WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK) {

            // There is no cast here; any parameter value equal to the submit name matches.
            if ((message.parameters["submit_name"]) == getSubmitName()) {

                val error = message.parameters["error"] as? String
                val json = (message.parameters["result"] as? JSONObject?)

                val activity = activity
                // An error takes precedence over a result. It is toasted only when an activity
                // exists and is not destroyed; otherwise it is logged.
                if(error != null) {
                    activity?.let {
                        if (!it.isDestroyedBackwardCompat())
                            Toast.makeText(it, error, Toast.LENGTH_LONG).show()
                        else {
                            AlmaLog.e(Exception(error))
                        }
                    } ?: run {
                        AlmaLog.e(Exception(error))
                    }
                } else {
                    json?.let { json ->
                        AlmaLog.d("${json} && ${json.getBoolean(data.starSubmitName)}")
                        // getBoolean from org.json throws if the key is missing or not a boolean.
                        submitValue = if (json.getBoolean(data.starSubmitName)) "active" else "inactive"
                        request_redraw()
                    } ?: run {
                        // A missing result is reported as "No Result", as a toast or as a log
                        // entry.
                        activity?.let {
                            Toast.makeText(it, "No Result", Toast.LENGTH_LONG).show()
                        } ?: run {
                            AlmaLog.e(Exception("No Result"))
                        }
                    }
                }
            }
        }
        // super.onMessage runs for every message, including the ones handled above.
        super.onMessage(message)
    }

    override fun formData(): FormData {
        val data = super.formData()
        // The local data shadows the field, hence this.data; "none" and "inactive" both send
        // "false".
        data.put(this.data.starSubmitName, if(submitValue == "active") "true" else "false")
        return data
    }
}
