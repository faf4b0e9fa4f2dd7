/*
 * Renders one wall post from a JSON object into the wall_item_widget layout. The constructor
 * fields parse the object once, and configureView binds them to the inflated view. A local helper
 * draws the like button and the likes-and-reactions line, first with the server's state and again
 * after each tap, when current_like_active flips and a request goes to likes_link. The image,
 * title, read-more label and likes line all open more_link.
 */
package nl.brileto.designtest.widgets

import android.content.Context
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setHtml
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class WallItemWidget(val obj: JSONObject, parent : Node) : Widget(obj, parent) {
    val text = obj.getStringWithDefault("text", "")
    val readmore = obj.getStringWithDefault("readmore", "Lees meer...")
    val title = obj.getStringWithDefault("title", "")
    val date = obj.getStringWithDefault("date", "")
    val likes_text_one = obj.getStringWithDefault("likes_text_one", "")
    val likes_text_pl = obj.getStringWithDefault("likes_text", "")
    val likes_number = obj.optInt("likes_number", 0)
    val reactions = obj.optInt("reactions", 0)
    /**
     * getBoolean takes no default, so an object without likes_active makes construction throw a
     * JSONException, while the neighbouring fields fall back to defaults.
     */
    val likes_active = obj.getBoolean("likes_active")
    val image = obj.getStringWithDefault("image", "")
    val likes_link: Link = obj.optLink("likes_link")
    val more_link: Link? = obj.optLink("more_link")
    /**
     * Holds the like state as shown on screen. It starts from the server value and is flipped by
     * the thumb button listener before each redraw.
     */
    var current_like_active = likes_active

    override fun viewResourceIdentifier(): Int {
        return R.layout.wall_item_widget
    }

    override fun configureView(view: View) {
        val timeIcon = view.findViewById<ImageHolder>(R.id.time_icon)
        timeIcon.setIcon("md_access_time", 24, AppColor.contrastColor(this).toInt())

        // A local function, so it can capture view. It is called once for the initial state and
        // again from the click listener on the same view.
        fun _setThumb(state: Boolean) {
            val textColor = AppColor.white()
            val circleColor = if (state) AppColor.highlightColor(this) else AppColor.lightgrey()

            view.findViewById<ImageHolder>(R.id.thumb_up).setIcon("md-thumb-up", 24, textColor.toInt())
            val thumbCircle = view.findViewById<ImageView>(R.id.thumb_circle)
            thumbCircle.setColoredCircle(circleColor)
            // Correct the server-side like count for the locally toggled state
            var diffPositive = 0
            // The difference is taken against the original server state, not the previous tap, so
            // it stays within -1..1. With likes_active true and likes_number 5, untoggling shows 4
            // and toggling again shows 5.
            if (likes_active && !state) {
                diffPositive = -1
            }
            else if (!likes_active && state) {
                diffPositive = 1
            }
            val newLikeNumber = likes_number + diffPositive
            val lightGrey = AppColor("#888888")


            val thumbUpIcon = ImageSpan(activity as Context,
                    IconFactory.getBitmap(activity!!, "md-thumb-up", 20, lightGrey)!!)
            val commentIcon = ImageSpan(activity as Context,
                    IconFactory.getBitmap(activity!!, "md-comment", 20, lightGrey)!!)

            // {1} and {2} are three-character markers that the icon spans below cover. With 4
            // likes and 2 reactions the text is "{1} 4 {2} 2". The numbers between the markers
            // contain no braces, so indexOf finds the markers themselves.
            val newText = "{1} $newLikeNumber {2} $reactions"
            val likesAndCommentsText = SpannableString(newText)
            likesAndCommentsText.setSpan(thumbUpIcon, newText.indexOf("{1}"), newText.indexOf("{1}") + 3, 0)
            likesAndCommentsText.setSpan(commentIcon, newText.indexOf("{2}"), newText.indexOf("{2}") + 3, 0)
            view.findViewById<TextView>(R.id.likes).setTextColor(lightGrey.toInt())
            view.findViewById<TextView>(R.id.likes).setText(likesAndCommentsText)
        }

        _setThumb(likes_active)

        val separator = view.findViewById<View>(R.id.seperator)
        separator.setBackgroundColor(AppColor.separatorColor(this).toInt())

        // The root, the card and the text container all get the same background color, so the card
        // and text area match the root.
        view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
        view.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(AppColor.backgroundColor(this).toInt())
        view.findViewById<LinearLayout>(R.id.text_background).setBackgroundColor(AppColor.backgroundColor(this).toInt())

        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
        view.findViewById<ImageHolder>(R.id.imageView).setOnClickListener {
            openLink(more_link)
        }
        view.findViewById<TextView>(R.id.time_ago).setText(date)
        view.findViewById<TextView>(R.id.time_ago).setTextColor(AppColor.white().toInt())
        view.findViewById<TextView>(R.id.textHolder).setHtml(text, this)
        view.findViewById<TextView>(R.id.textHolder).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<RelativeLayout>(R.id.thumb_up_button).setOnClickListener {
            // The view updates before the request is sent. The GET to likes_link carries an empty
            // FormData, its response is not read, and a failure is only logged, so the shown state
            // stays toggled either way.
            current_like_active = !current_like_active
            _setThumb(current_like_active)
            RestClient.defaultConnection.get(likes_link, FormData(), false, false, object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {

                }

                override fun fail(error: Exception) {
                    AlmaLog.e(error)
                }
            })

        }
        view.findViewById<TextView>(R.id.titleLabel).setText(title)
        view.findViewById<TextView>(R.id.titleLabel).setOnClickListener {
            openLink(more_link)
        }

        view.findViewById<TextView>(R.id.titleLabel).setTextColor(AppColor.white().toInt())
        view.findViewById<TextView>(R.id.moreLabel).setTextColor(AppColor.grey().toInt())
        view.findViewById<TextView>(R.id.moreLabel).setOnClickListener {
            openLink(more_link)
        }
        view.findViewById<TextView>(R.id.moreLabel).setText(readmore)
        // Tapping the counts opens more_link rather than toggling the like; only thumb_up_button
        // toggles it.
        view.findViewById<TextView>(R.id.likes).setOnClickListener {
            openLink(more_link)
        }
    }
}
