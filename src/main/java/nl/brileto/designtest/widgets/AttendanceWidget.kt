/*
 * Attendance widget: a title, a subtitle and two buttons, present and absent, each opening its own
 * link. The button whose name matches the server value, by exact and case-sensitive comparison, is
 * styled white on the contrast colour. The other button uses the text colour on platinum. With an
 * empty or unknown value, both buttons look unselected.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.Button
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.applyButtonStyle
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * Lets the user report present or absent; [value] is the answer the server has ("present", "absent" or empty)
 */
class AttendanceWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val sub_title: String = obj.getStringWithDefault("sub_title", "")
    /**
     * Compared by exact string equality, so any other value, such as "Present", selects neither
     * button.
     */
    val value: String = obj.getStringWithDefault("value", "")
    val present_text: String = obj.getStringWithDefault("present_text", "Present")
    val absent_text: String = obj.getStringWithDefault("absent_text", "Absent")
    val present_link = obj.optLink("present_link")
    val absent_link = obj.optLink("absent_link")

    override fun viewResourceIdentifier(): Int = R.layout.attendance_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.placeholderColor(this).toInt())

        configureButton(view.findViewById(R.id.present_button), present_text, value == "present", present_link)
        configureButton(view.findViewById(R.id.absent_button), absent_text, value == "absent", absent_link)
    }

    /**
     * Shared by both buttons. It preloads the link, sets the text and style, and opens the link on
     * click; selection only changes the colours.
     */
    private fun configureButton(button: Button, name: String, selected: Boolean, link: Link) {
        preloadLink(link)
        button.text = name
        if (selected) {
            // Selected style: white with the widget's contrast colour.
            button.applyButtonStyle(AppColor.white().toInt(), AppColor.contrastColor(this).toInt())
        } else {
            // Unselected style: the widget's text colour with platinum.
            button.applyButtonStyle(AppColor.textColor(this).toInt(), AppColor.platinum().toInt())
        }
        button.setOnClickListener { openLink(link) }
    }
}
