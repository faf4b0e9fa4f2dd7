/*
 * Represents one group of widgets read from JSON and, as a Widget itself, renders that group's
 * header. The init block turns the "widgets" array into Widget instances through
 * WidgetClassFinder. If any entry throws, the whole list is replaced by one error text widget.
 * replaceWidget and deleteWidget assign a new list rather than changing the old one, and formData
 * merges the data of each widget. configureView styles the header layout, using a separate look
 * when is_eventinsight is set, wires the optional top-right button and icon, and hides the header
 * when headerType is "none".
 */
package nl.brileto.designtest.structure

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.WidgetClassFinder
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.widgets.TextFieldWidget
import org.json.JSONObject

class WidgetGroup(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val identifier = obj.getStringWithDefault("identifier", "every_group")
    val rightTopButton = (obj.optJSONObject("right_top_button"))?.let {
        BtnWidget(it)
    }
    val name = obj.getStringWithDefault("name", "???")
    val icon = obj.getStringWithDefault("icon", "")
    val headerType = obj.getStringWithDefault("header_type", "default")
    /**
     * Holds -1 when the JSON has no "tab" key.
     */
    val tabGroup = obj.optInt("tab", -1)
    var group_hidden = obj.optBoolean("hidden", false)

    var widgets : List<Widget>

    init {
        // One failing entry throws away every widget in the group, not only the bad one. The group
        // then shows a single TextFieldWidget whose text includes the exception message.
        widgets = try {
            obj.getJSONObjectArray("widgets").map {
                WidgetClassFinder.apply(it, this)
            }
        }catch (e: Exception) {
            e.printStackTrace()
            // This local obj hides the obj property inside the catch block.
            val obj = JSONObject()
            obj.put("text", "Error found in the data from the server " + e.message)
            listOf(TextFieldWidget(obj, this))
        }
    }



    fun replaceWidget(source: Widget, replacement: Widget) {
        // Matching uses ==, so the result depends on how Widget defines equality, and list order
        // is kept. Nothing changes when source is not in the list.
        widgets = this.widgets.map { if (it == source) replacement else it }
    }

    fun deleteWidget(source: Widget) : List<Widget> {

        val oldWidgets = this.widgets
        // Matches by contentHash, not by identity, so every widget that shares source's hash is
        // removed. For example, two widgets with equal hashes both disappear. The list from before
        // the delete is returned.
        this.widgets = oldWidgets.filter {  it.contentHash != source.contentHash  }
        AlmaLog.d("DELETE WIDGET " + oldWidgets.size + " new " + this.widgets.size)
        return oldWidgets
    }

    override fun formData(): FormData {
        // go through all widgets and get the data
        val data = FormData()

        widgets.forEach {
            val w = it.formData()
            data.putAll(w)
        }

        return data
    }

    override fun configureView(view: View) {
        // Both colours are resolved first. The header background is applied after either branch
        // runs.
        val headerBgColor = AppColor.headerBackgroundColor(this)
        val headerTextColor = AppColor.headerTextColor(this)
        view.findViewById<TextView>(R.id.textview).setTextColor(headerTextColor.toInt())

        // In event-insight mode the text gets margins of 16, 16, 8 and 32 dp (left, right, bottom,
        // top) converted to pixels, an uppercased name, a medium 14sp font and a full-width
        // separator. This branch also replaces the header text colour set above with
        // AppColor.textColor.
        if (AppController.is_eventinsight) {
            val params = view.findViewById<TextView>(R.id.textview).layoutParams as ConstraintLayout.LayoutParams
            params.leftMargin = view.context.convertDpToPixel(16F)
            params.rightMargin = view.context.convertDpToPixel(16F)
            params.bottomMargin = view.context.convertDpToPixel(8F)
            params.topMargin = view.context.convertDpToPixel(32F)
            view.findViewById<TextView>(R.id.textview).layoutParams = params

            view.findViewById<TextView>(R.id.textview).text = name.toUpperCase()
            view.findViewById<TextView>(R.id.textview).setTextColor(AppColor.textColor(this).toInt())
            this.customSeparator = SeparatorSettings.full()
            view.findViewById<TextView>(R.id.textview).typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            view.findViewById<TextView>(R.id.textview).textSize = 14F
        } else {
            // Outside event-insight mode the group has no custom separator and the name keeps its
            // original case.
            this.customSeparator = null
            view.findViewById<TextView>(R.id.textview).text = name
        }

        view.setBackgroundColor(headerBgColor.toInt())


        val editIconView: LinearLayout = view.findViewById(R.id.edit_icon)
        val editIconImage: ImageHolder = view.findViewById(R.id.edit_icon_image)
        // With a button, the container gets a ripple from transparent to the contrast colour, the
        // icon is tinted with the separator colour, and a tap opens the button's link. Without a
        // button, the container is set to GONE.
        if (rightTopButton != null) {
            val ripple = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Node.Colors.ContrastColor))
            editIconView.background = ripple
            editIconImage.setImage(rightTopButton.icon, colorWithName(Node.Colors.SeparatorColor).toInt())
            editIconView.setOnClickListener {
                openLink(rightTopButton.link)
            }
        } else {
            editIconView.visibility = View.GONE
        }

        //set icon
        if (!icon.isBlank()) {
            val iconImage: ImageHolder = view.findViewById(R.id.header_icon)
            iconImage.setImage(icon, colorWithName(Node.Colors.SeparatorColor).toInt())
        } else{
            val iconImage: ImageHolder = view.findViewById(R.id.header_icon)
            iconImage.visibility=View.GONE
        }

        // Runs after all the styling, so a "none" header is fully configured but hidden.
        view.setIsVisibleBool(headerType != "none")
    }

    /**
     * Group headers never report themselves as selectable.
     */
    override fun isSelectable(): Boolean {
        return false
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.header
    }

    /**
     * Describes the group's top-right button. The icon defaults to "md-settings" and mask is false
     * when the key is absent. configureView reads only icon and link.
     */
    class BtnWidget(obj: JSONObject) {
        val name = obj.getStringWithDefault("name", "???")
        val icon = obj.getStringWithDefault("icon", "md-settings")
        val image = obj.getStringWithDefault("image", "")
        val link = obj.optLink("link")
        val mask = obj.optBoolean("mask")
    }
}
