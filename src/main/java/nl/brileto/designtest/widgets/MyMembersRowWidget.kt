/*
 * Members row: a title that opens the row's link, then one item per member with a rounded image
 * and a name. A tap on a member opens that member's link when it is defined, and otherwise falls
 * back to the row's link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class MyMembersRowWidget(obj: JSONObject, parent: Node) : Widget(obj, parent) {

    /**
     * Per-member data parsed from each entry of the "members" array.
     */
    class Member(obj: JSONObject) {
        val name: String = obj.getStringWithDefault("name", "")
        val image: String = obj.getStringWithDefault("image", "")
        val link = obj.optLink("link")
    }

    val title: String = obj.getStringWithDefault("title", "")
    val members = obj.getJSONObjectArray("members").map { Member(it) }
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.my_members_row_widget

    override fun configureView(view: View) {
        // Only the row link is preloaded, not the member links.
        preloadLink(link)
        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.title).setOnClickListener { openLink(link) }

        val container = view.findViewById<LinearLayout>(R.id.members)
        // Cleared first, so a rebind does not append a second copy of every member.
        container.removeAllViews()
        for (member in members) {
            val item = view.context.inflate(R.layout.my_members_row_widget_item, container)
            val image = item.findViewById<ImageHolder>(R.id.image)
            // The corner radius is 28 dp converted to pixels.
            image.setRoundedCorners(view.context.convertDpToPixel(28f))
            // The placeholder colour is passed along with the member image.
            image.setImage(member.image, AppColor.placeholderColor(this).toInt())
            item.findViewById<TextView>(R.id.name).text = member.name
            item.findViewById<TextView>(R.id.name).setTextColor(AppColor.textColor(this).toInt())
            // The fallback is chosen at tap time: a member without a defined link opens the row
            // link instead.
            item.setOnClickListener { openLink(if (member.link.isDefined()) member.link else link) }
            container.addView(item)
        }
    }
}
