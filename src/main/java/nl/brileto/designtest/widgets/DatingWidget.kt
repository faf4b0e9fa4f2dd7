/*
 * Shows a swipeable deck of person cards built from the widget's JSON and lets the user like,
 * dislike or rate each one. SwipeDeckAdapter holds the cards and is created once in configureView,
 * which also wires the accept and deny buttons and the rating bar to swipe the top card. Each
 * swipe sends the card's like or dislike link through handleSwipeLink, which may answer with a
 * dialog. When the deck starts empty or its last card is swiped, getNewDates asks batch_link for
 * more people, excluding every id the adapter already holds. While loading, or after an error,
 * emptyList replaces the controls with a message.
 */
package nl.brileto.designtest.widgets

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.daprlabs.aaron.swipedeck.SwipeDeck
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.RatingView
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DatingWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    /**
     * The value "rating" switches the widget to star rating; any other value uses accept and deny
     * buttons.
     */
    val type = obj.getStringWithDefault("type", "normal")
    val like_icon = obj.getStringWithDefault("like_image", "fa-heart")
    val dislike_image = obj.getStringWithDefault("dislike_image", "fa-ban")
    val batch_link = obj.optLink("batch_link")
    val mask = obj.optBoolean("mask", true)

    /**
     * Missing fields fall back to defaults, so a person without "player_id" gets id 0 and one
     * without "name" shows "???".
     */
    class PersonObject(btnObj: JSONObject) {
        val id = btnObj.optInt("player_id", 0)
        val image = btnObj.getStringWithDefault("image", "")
        var name = btnObj.getStringWithDefault("name", "???")
        val year = btnObj.getStringWithDefault("year", "-")
        val like_link = btnObj.optLink("like_link")
        val dislike_link = btnObj.optLink("dislike_link")
    }

    /**
     * Kept on the widget so a later configureView call reuses the same adapter and the cards it
     * has already loaded.
     */
    var adapter_backref: SwipeDeckAdapter? = null

    var currentPosition = 0

    /**
     * Cards are only ever appended, never removed, so a card's position stays valid as the swipe
     * deck's stable id.
     */
    class SwipeDeckAdapter(private var data: List<PersonObject>, private val activity: Activity, val datingWidget: DatingWidget) : BaseAdapter() {
        /**
         * Returns the ids of every card loaded so far, swiped ones included; getNewDates sends
         * them so the server can leave these people out.
         */
        fun getExcluded(): List<Int> {
            return data.map { it.id }
        }

        fun addItem(p: PersonObject) {
            // On a read-only List, += builds a new list with the person appended and assigns it
            // back to data.
            data += p
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): PersonObject {
            return data.get(position)
        }

        /**
         * The position doubles as the stable id, so the swipe callbacks can turn stableId back
         * into a position for getItem.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            // Binding any card means the deck has content, so the loading text and refresh button
            // are hidden and the controls for the current type are shown.
            datingWidget.makeButtonsVisible()

            var view = convertView
            if (view == null) {
                view = activity.layoutInflater.inflate(R.layout.dating_widget_item, parent, false)
            }
            val person = data[position]
            view?.findViewById<TextView>(R.id.card_name)?.text = person.name
            view?.findViewById<TextView>(R.id.card_name_year)?.text = person.year
            val holder = view?.findViewById<ImageHolder>(R.id.card_image)
            holder?.setImage(person.image)
            // Tapping a card opens its single image in the gallery, starting at index 0.
            view!!.setOnClickListener {
                val item = getItem(position)
                MediaServerUtil.openGallery(activity, listOf(item.image), 0)
            }
            return view
        }
    }

    override fun configureView(view: View) {
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.simple_circle)
        drawable!!.setColorFilter(colorWithName(Node.Colors.BaseColor).toInt(), PorterDuff.Mode.DST_ATOP)
        val acceptig: ImageHolder = view.findViewById(R.id.accept_icon)
        acceptig.setIcon(like_icon, 40, AppColor.contrastColor(this).toInt())
        view.findViewById<RelativeLayout>(R.id.accept_circle)
                .setColoredCircleButton(
                        AppColor.platinum(),
                        AppColor.baseColor(this)
                )

        val denying: ImageHolder = view.findViewById(R.id.deny_icon)
        denying.setIcon(dislike_image, 40, AppColor.contrastColor(this).toInt())
        view.findViewById<RelativeLayout>(R.id.deny_circle)
                .setColoredCircleButton(
                        AppColor.platinum(),
                        AppColor.baseColor(this)
                )

        // The bar starts at 1.5 stars; that value is what handleSwipeLink sends if the user
        // submits without changing it.
        view.findViewById<RatingView>(R.id.ratingBar2).setValue(1.5f)
        view.findViewById<RatingView>(R.id.ratingBar2).updateColors(AppColor.baseColor(this))

        view.findViewById<RelativeLayout>(R.id.deny_circle).setOnClickListener {
            view.findViewById<SwipeDeck>(R.id.swipe_deck).swipeTopCardLeft(300)
        }
        view.findViewById<RelativeLayout>(R.id.accept_circle).setOnClickListener {
            view.findViewById<SwipeDeck>(R.id.swipe_deck).swipeTopCardRight(300)
        }
        // Submitting a rating counts as a like: the card swipes right and cardSwipedRight sends
        // its like link with the star value.
        view.findViewById<RatingView>(R.id.ratingBar2).setCallback {
            view.findViewById<SwipeDeck>(R.id.swipe_deck).swipeTopCardRight(300)
        }

        // All controls start hidden; makeButtonsVisible or emptyList shows the right ones once the
        // deck's state is known.
        view.findViewById<RelativeLayout>(R.id.deny_circle).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.accept_circle).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.ratingBar2_holder).visibility = View.GONE

        if (adapter_backref == null) {
            adapter_backref = SwipeDeckAdapter(persons, activity!!, this)
        }

        val adapter = adapter_backref!!

        // Only the persons from the widget's JSON are checked here; with none given, the first
        // batch is fetched from batch_link.
        if (persons.isEmpty()) {
            getNewDates(adapter, view)

        }

        view.findViewById<SwipeDeck>(R.id.swipe_deck).adapter = adapter

        makeButtonsVisible()

        view.findViewById<SwipeDeck>(R.id.swipe_deck).setCallback(object : SwipeDeck.SwipeDeckCallback {
            override fun cardSwipedLeft(stableId: Long) {
                // Rating mode has no dislike: put the card back on the deck
                if (type == "rating") {
                    view.findViewById<SwipeDeck>(R.id.swipe_deck).unSwipeCard()
                    return;
                }
                // stableId is the adapter position returned by getItemId, so it indexes straight
                // into the adapter.
                val i = stableId.toInt()
                val item = adapter.getItem(i)
                handleSwipeLink(item.dislike_link, view)

                currentPosition = i + 1;

                // Fetches more only when the swiped card was the last one: with 3 cards, swiping
                // position 2 meets 2 >= 3 - 1.
                if (i >= adapter.count - 1) {
                    getNewDates(adapter, view)
                }
            }

            override fun cardSwipedRight(stableId: Long) {
                val i = stableId.toInt()
                val item = adapter.getItem(i)
                handleSwipeLink(item.like_link, view)

                currentPosition = i + 1

                if (i >= adapter.count - 1) {
                    getNewDates(adapter, view)
                }
            }
        })
    }

    private fun makeButtonsVisible() {
        // Returns quietly when the widget has no view yet, which can happen when getView runs
        // before one exists.
        val view = view ?: return
        view.findViewById<TextView>(R.id.text_view).visibility = View.GONE
        view.findViewById<Button>(R.id.load_more_button).visibility = View.GONE

        if (type == "rating") {
            view.findViewById<RelativeLayout>(R.id.ratingBar2_holder).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the space the buttons take, so the rating bar's
            // layout does not shift.
            view.findViewById<RelativeLayout>(R.id.deny_circle).visibility = View.INVISIBLE
            view.findViewById<RelativeLayout>(R.id.accept_circle).visibility = View.INVISIBLE
        } else {
            view.findViewById<RelativeLayout>(R.id.ratingBar2_holder).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.deny_circle).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.accept_circle).visibility = View.VISIBLE
        }
    }

    /**
     * Shows text in place of the controls; with reload set, a refresh button runs getNewDates
     * again with the same adapter and view.
     */
    private fun emptyList(text: String, reload: Boolean, adapter: SwipeDeckAdapter, view: View) {
        val textView = view.findViewById<TextView>(R.id.text_view)
        view.findViewById<RelativeLayout>(R.id.deny_circle).visibility = View.INVISIBLE
        view.findViewById<RelativeLayout>(R.id.accept_circle).visibility = View.INVISIBLE
        view.findViewById<RelativeLayout>(R.id.ratingBar2_holder).visibility = View.GONE

        textView.visibility = View.VISIBLE
        textView.text = text
        val button = view.findViewById<Button>(R.id.load_more_button)
        if (reload) {
            button.text = view.context.getString(R.string.refresh)
            button.visibility = View.VISIBLE
            button.setOnClickListener({
                getNewDates(adapter, view)
            })
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * Sends the chosen card's like or dislike link; in rating mode it adds the rating bar's
     * current value as "star_value".
     */
    private fun handleSwipeLink(link: Link, view: View) {

        val formData = FormData()

        if (type == "rating") {
            formData.put("star_value", view.findViewById<RatingView>(R.id.ratingBar2).getValue().toString())
        }

        RestClient.defaultConnection.get(link, formData, allowCacheVersion = false, callback = object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {


                // The string "false" marks a field the response left out, so a dialog appears only
                // when a notification message is present.
                val notification_message = response.getStringWithDefault("notification_message", "false")
                val title = response.getStringWithDefault("notification_title", "false")
                val closeText= response.getStringWithDefault("notification_close_button", "Cancel")
                val actionText = response.getStringWithDefault("notification_action_button", "View")
                val link = response.optLink("notification_link")

                if (notification_message != "false") {
                    val dialog = AlertDialog.Builder(activity)
                    dialog.setTitle(title)
                    dialog.setMessage(notification_message)
                    dialog.setNegativeButton(closeText, { dialogInterface: DialogInterface, i: Int -> })
                    // The action button opens "notification_link", while the close button
                    // dismisses the dialog and does nothing else.
                    dialog.setPositiveButton(actionText , { dialogInterface: DialogInterface, i: Int -> openLink(link)})
                    dialog.show()
                }
            }

            // A failed like or dislike is only logged; the card stays swiped away.
            override fun fail(error: Exception) {
                AlmaLog.e(error)
            }
        })
    }

    /**
     * Shows a loading message, then asks batch_link for people not yet in the deck. For held ids 4
     * and 7, "excluded" is sent as "4,7".
     */
    private fun getNewDates(adapter: SwipeDeckAdapter, view: View) {
        val excluded = adapter.getExcluded().joinToString(",")

        emptyList(view.context.getString(R.string.app_loading), false, adapter, view)

        val formData = FormData()
        formData.put("excluded", excluded)

        RestClient.defaultConnection.get(batch_link, formData, allowCacheVersion = false, callback = object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                val array = response.getJSONObjectArray("persons")
                if (array.isEmpty()) {
                    // The widget's own "error_message" takes priority over the built-in "not
                    // found" text.
                    val text = obj.getStringWithDefault("error_message", view.context.getString(R.string.app_dating_not_found))
                    emptyList(text, true, adapter, view)
                } else {
                    val list = array.map({ PersonObject(it) })
                    // addItem notifies on each call, so the deck refreshes once per new person;
                    // the first bound card hides the loading message through makeButtonsVisible.
                    list.forEach {
                        adapter.addItem(it)
                    }
                }
            }

            override fun fail(error: Exception) {
                emptyList(view.context.getString(R.string.app_error_data_not_loaded), true, adapter, view)
            }
        })
    }


    /**
     * Declared after the functions but built when the widget is constructed; configureView passes
     * this list as the adapter's first cards.
     */
    val persons = obj.getJSONObjectArray("persons").map { PersonObject(it) }

    /**
     * Sizes the widget's own constraint layout; the view argument and the neighbouring widgets are
     * not used, and nothing happens before the widget has a view.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        val view = this.view?.findViewById<ConstraintLayout>(R.id.constraintLayout) ?: return
        view.layoutParamsSetSize(width, height)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.dating_widget
    }
}
