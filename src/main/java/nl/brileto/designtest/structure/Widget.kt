/*
 * Abstract base for widgets described by a JSON object within a Node tree, which build their
 * Android view in three stages that run() calls in order. runInflate inflates the subclass layout,
 * optionally wraps it in a swipe holder and puts it in a vertical LinearLayout followed by a
 * separator view. runAlways reloads the widget and queues its preload links, and runBack
 * configures the tagged views and stores the result. Navigation, preloading and messages between
 * widgets go through the delegate, and SLIDEOPENS messages make other widgets close their open
 * swipe menus.
 */
package nl.brileto.designtest.structure

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.MarginLayoutParamsCompat

import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup

import java.io.UnsupportedEncodingException
import java.util.UUID

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiNavigationWidget
import nl.brileto.designtest.elements.CustomSwipeLayout
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getOptionalBoolean
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.Dialogmaker
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.jetbrains.anko.backgroundColor
import org.json.JSONException
import org.json.JSONObject

abstract class Widget(json_object: JSONObject, parent: Node?) : Node(json_object, parent) {
    internal var json_object = json_object
    internal var widgetType = json_object.getStringWithDefault("widget-type", "unknown_widget")
    /**
     * Identity prefers the "hash" string, then the "id" string, and otherwise logs an error and
     * hashes the whole JSON text; for example {"id":"a"} gives "a".hashCode(), which is 97.
     */
    open public var contentHash: Int = if (json_object.has("hash")) {
        json_object.getString("hash").hashCode()
    } else if (json_object.has("id")) {
        json_object.getString("id").hashCode()
    } else {
        AlmaLog.e(Exception("NO hash in " + this + " " + widgetType))
        json_object.toString().hashCode()
    }
    /**
     * Random for each instance and independent of the content, so two widgets built from the same
     * JSON are equal but have different uuids.
     */
    public val uuid: UUID = UUID.randomUUID()

    /**
     * Two widgets are equal when their content hashes match
     */
    public override fun equals(other: Any?): Boolean {
        // Only contentHash is compared, so widgets of different subclasses with the same "id"
        // compare equal.
        return other is Widget && other.contentHash == this.contentHash
    }

    public override fun toString(): String {
        return super.toString() + " " + widgetType
    }


    internal var delegate: WidgetDelegate? = null
    /**
     * Set only at the end of a successful runBack, so it stays null before that and when runBack
     * fails.
     */
    private var view_storage: View? = null

    public val view: View?
        get() = view_storage

    open val searchString: String = json_object.getStringWithDefault("search_string", "")
    override fun formData(): FormData {
        return FormData()
    }

    fun clearWidgetsWithName(name: String) {
        delegate?.clearWidgetsWithName(name)
    }

    /**
     * Every whitespace-separated term of the query must occur, ignoring case, in searchString. A
     * blank searchString, a blank query or "*" match everything. For example, searchString "Red
     * Apple" matches "app red" but not "app pear".
     */
    open public fun searchMatch(str: String): Boolean {
        if (this.searchString.isNotBlank() && str.isNotBlank() && this.searchString != "*") {
            str.split("\\s+".toRegex()).forEach {
                if (!this.searchString.contains(it, true)) return false
            }
        }
        return true
    }

    open public fun getSubmitName(): String? {
        return "unknown"
    }

    internal var hidden: Boolean = false

    public open fun separator_default(): Boolean = false

    var activity: Activity? = null

    open public fun isSelectable(): Boolean = false

    open public fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    fun openError(error: String) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }

    fun openLinkAction(link: Link) {
        // Requires a delegate, because the !! throws when none is set, and nothing here catches
        // that. It passes true as the extra flag, unlike the plain openLink path.
        delegate!!.widgetRequestsNavigationToLink(this, link, true)
    }

    /**
     * With both an anchor and a link, an InternPopup link whose content Async already holds is
     * first tried as a dropdown anchored to the view. Any other case falls back to delegate
     * navigation. Without a delegate or a link it only logs, and exceptions from the delegate are
     * logged.
     */
    fun openLink(link: Link?, anchor: View? = null) {
        if (anchor != null && link != null) {
            val async = Async.getContent(link)
            if (link.equalsType(Link.Types.InternPopup) && async != null) {
                // The popup is refused when the content is not made only of navigation widgets, so
                // the link is opened as a normal navigation instead.
                if (!createAnchoredNavigationPopup(anchor, JSONObject(async.jsonObject))) {
                    // We failed at creating a popup
                    openLink(link)
                }
            } else {
                openLink(link)
            }
        } else {
            try {
                if (delegate != null && link != null) {
                    delegate!!.widgetRequestsNavigationToLink(this, link)
                } else {
                    AlmaLog.e(Exception("No delegate is set for this widget $this"))
                }
            } catch (ex: Exception) {
                AlmaLog.e(ex)
            }
        }
    }

    /**
     * Collects the widgets of all groups, from content.page or else from
     * content.widget_holder.page, and builds a menu only when every one is a
     * classi_navigation_widget. all{} is true on an empty list, so content without widgets shows
     * an empty menu and returns true. Missing keys throw JSONException.
     */
    private fun createAnchoredNavigationPopup(anchor: View, content: JSONObject): Boolean {
        val widgets = if (content.has("page")) {
            content.getJSONObject("page").getJSONObjectArray("groups")
        } else {
            content.getJSONObject("widget_holder").getJSONObject("page").getJSONObjectArray("groups")
        }.flatMap {
            it.getJSONObjectArray("widgets")
        }

        if (widgets.all {
                    it.getString("widget-type") == "classi_navigation_widget"
                }) {
            val navigations = widgets.map {
                DataStructureClassiNavigationWidget(it)
            }
            val menuBuilder = DroppyMenuPopup.Builder(anchor.context, anchor)

            // Adding menu items
            for (item in navigations) {
                val droppyMenuItem = DroppyMenuItem(item.title)
                // Uses "cl_help" as the icon when an item has none, drawn at size 20 in black.
                droppyMenuItem.setIcon(IconFactory.getDrawable(anchor.context, item.icon?.icon ?: "cl_help", 20, AppColor.black()))
                menuBuilder.addMenuItem(droppyMenuItem)
            }

            // Let's add some listeners for click events.
            menuBuilder.setOnClick { v, id ->
                navigations.getOrNull(id)?.let {
                    // The menu id is used as an index into navigations, which matches the order
                    // the items were added. getOrNull ignores ids out of range.
                    openLink(it.link)
                }
            }

            // Build it
            menuBuilder.build().show()
            return true
        }

        return false
    }

    /**
     * Stamps this widget as the source before handing the message on. Without a delegate the
     * message is dropped, and exceptions are logged.
     */
    public fun broadcast(message: WidgetMessage) {
        try {
            message.source_widget = this
            delegate?.broadcastMessage(message)
        } catch (ex: Exception) {
            AlmaLog.e(ex)
        }
    }

    open fun onMessage(message: WidgetMessage) {
    }

    /**
     * Returns an array of links that this widget would like to pre-load
     */
    open fun onPreloading(): List<Link> {
        return listOf()
    }

    /**
     * SLIDEOPENS is handled here and never reaches onMessage. This widget's swipe layout is closed
     * when it is open and its hashCode string differs from the identifier, so the layout that sent
     * the message stays open. All other types go to onMessage, and their exceptions are logged.
     */
    public fun onMessageCall(message: WidgetMessage) {
        if (message.type == WidgetMessage.Type.SLIDEOPENS) {
            val content_view = view?.findViewWithTag<View>("swipe")
            if (content_view is SwipeLayout) {
                if (content_view.hashCode().toString() != message.identifier && content_view.openStatus == SwipeLayout.Status.Open) {
                    content_view.close()
                }
            }
        } else {
            try {
                onMessage(message)
            } catch (ex: Exception) {
                AlmaLog.e(ex)
            }
        }
    }

    open public fun updateValue(label: String, data: String) {
        AlmaLog.client_error(Exception("This widget has no setValue support $label -> $data"))
    }

    open fun badgeCount(): Int {
        return 0;
    }

    open fun onReload() {}

    /**
     * Layout resource that runInflate inflates. The container is used only for layout params,
     * because attachToRoot is false.
     */
    internal abstract fun viewResourceIdentifier(): Int

    /**
     * Order matters: runBack looks up the tags that runInflate sets, and runAlways lets the widget
     * reload before it is configured.
     */
    public fun run(activity: Activity): View {
        return runInflate(activity).let {
            runAlways(activity)
            runBack(activity, it)
        }
    }

    /**
     * Builds a vertical LinearLayout holding the content (or its swipe holder) followed by an
     * empty view tagged "separator". An inflation failure is replaced by a TextView, so a view is
     * still returned.
     */
    public fun runInflate(activity: Activity, container: ViewGroup? = null): View {
        val layout = try {
            LayoutInflater.from(activity).inflate(viewResourceIdentifier(), container, false)

        } catch (ex: InflateException) {
            AlmaLog.d("Widget type: " + widgetType)
            AlmaLog.d("JSON: " + json_object)
            AlmaLog.d("JAVA CLASS: " + (this.javaClass))
            AlmaLog.e(ex)
            TextView(activity).also { it.text = "Failed to load view " + (widgetType) }
        }.also {
            // An empty listener still makes the view clickable, so taps stop here. setInteractions
            // may replace it.
            it.setOnClickListener {}
            // runBack and onMessageCall find these views by their tags "mainview", "swipe" and
            // "separator".
            it.tag = "mainview"
        }.let {
            createSwipableSpace(activity, it)
        }.let { view ->
            LinearLayout(activity).also { layout ->
                layout.orientation = LinearLayout.VERTICAL
                layout.addView(view)
            }.also {
                it.addView(View(activity).also { it.tag = "separator" })
            }
        }

        return layout
    }

    /**
     * Wraps the content only when action_menu gave items, placing it in current_holder. A long
     * press opens the menu toward the right edge, and the drag edge is registered on
     * bottom_wrapper.
     */
    private fun createSwipableSpace(activity: Activity, layout: View): View {
        return if (swipeLayoutItems.isNotEmpty()) {
            (activity.inflate(R.layout.slide_button_holder) as CustomSwipeLayout).also { swipeLayout ->
                swipeLayout.tag = "swipe"
                swipeLayout.findByIdAndType<FrameLayout>(R.id.current_holder).addView(layout)

                swipeLayout.showMode = SwipeLayout.ShowMode.LayDown
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById<View>(R.id.bottom_wrapper))

                // A view keeps one long-click listener, so setInteractions replaces this one when
                // "long_click" entries exist.
                layout.setOnLongClickListener {
                    swipeLayout.open(true, SwipeLayout.DragEdge.Right)
                    return@setOnLongClickListener true
                }
            }
        } else {
            layout
        }
    }

    fun preloadLink(l: Link) {
        // Like openLinkAction, this throws when no delegate is set.
        delegate!!.preloadNewLink(l)
    }

    /**
     * onReload runs before the preload links are queued on Async.
     */
    public fun runAlways(context: Context) {
        onReload()
        onPreloading().forEach {
            Async.addToQueue(it, context)
        }
    }

    /**
     * Sets activity first so that configureView and the click handlers can use it. The view must
     * come from runInflate, because "mainview" is dereferenced. On any exception it logs the type
     * and the indented JSON, returns a red error TextView and leaves view_storage unchanged.
     */
    public fun runBack(activity: Activity, view: View): View {
        try {
            this.activity = activity
            val swiper = view.findViewWithTag<View>("swipe")
            val content_view = view.findViewWithTag<View>("mainview")
            content_view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
            // The slider buttons are built only when runInflate created a swipe holder.
            if (swiper != null && swiper is CustomSwipeLayout) {
                configureView(content_view)
                setInteractions(content_view)
                applySlider(activity, swiper)
            } else {
                configureView(content_view)
                setInteractions(content_view)
            }
            createSeparator(view, activity)
            view_storage = view
            return view
        } catch (ex: Exception) {
            AlmaLog.d("Error in the widget " + (widgetType))
            AlmaLog.e(ex)
            try {
                AlmaLog.d(json_object.toString(2))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return TextView(activity).also {
                it.text = "Error with creating this widget"
                it.setTextColor(Color.RED)
            }
        }
    }

    /**
     * A JSON "separator" of false hides the line, and true or separator_default() draw it full
     * width. Otherwise customSeparator decides, and a null customSeparator hides it. The line is
     * 1dp high, with dp margins and the separator colour at half alpha.
     */
    private fun createSeparator(layout: View, activity: Activity) {
        val separatorView = layout.findViewWithTag<View>("separator")
        if (separator != null && !separator) {
            separatorView.visibility = View.GONE
        } else {
            val separator = if (separator == true || separator_default()) {
                SeparatorSettings.full()
            } else {
                customSeparator
            }
            if (separator != null) {
                val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        activity.convertDpToPixel(1f)
                )
                MarginLayoutParamsCompat.setMarginStart(lp, activity.convertDpToPixel(separator.leftPadding))
                MarginLayoutParamsCompat.setMarginEnd(lp, activity.convertDpToPixel(separator.rightPadding))
                separatorView.visibility = View.VISIBLE
                separatorView.layoutParams = lp
                separatorView.backgroundColor = AppColor.separatorColor(this).setAlpha(0.5).toInt()
            } else {
                separatorView.visibility = View.GONE
            }
        }
    }

    open var separatorLeftPadding = 50f

    /**
     * Clicks are wired only for selectable widgets and are debounced through last_click. For
     * example, a click at 1000 ms is accepted, one at 1300 is ignored and one at 1600 is accepted.
     * A long click is wired only for a non-null, non-empty "long_click" array, and a non-array
     * value throws, which runBack catches.
     */
    private fun setInteractions(view: View) {
        if (this.isSelectable()) {
            view.setOnClickListener {
                // Ignore repeated clicks within 500 ms
                if (System.currentTimeMillis() - last_click > 500) {
                    onSelect(view)
                    last_click = System.currentTimeMillis()
                } else {
                    AlmaLog.d("Ignore click")
                }
            }
        }
        if (json_object.has("long_click") && !json_object.isNull("long_click") && json_object.getJSONArray("long_click").length() > 0) {
            view.setOnLongClickListener {
                onLongClick()
                true
            }
        }
    }

    /**
     * Each entry becomes a dialog item, with "Unknown" as the default title and "" as the default
     * icon. It returns true in all cases, including a JSON error, so the long press always counts
     * as consumed.
     */
    internal fun onLongClick(): Boolean {
        return try {
            val items = json_object.getJSONObjectArray("long_click").map {
                Dialogmaker.DialogItems(
                        it.getStringWithDefault("title", "Unknown"),
                        it.optLink("link"),
                        it.getStringWithDefault("icon", ""))
            }
            val activity = activity
            if (activity != null) {
                Dialogmaker(this, items, activity = activity).show()
            } else {
                AlmaLog.e(Exception("No activity found in On long click"))
            }
            true
        } catch (e: JSONException) {
            e.printStackTrace()
            true
        }
    }

    /**
     * Starting at 0 means the first click always passes the 500 ms check.
     */
    internal var last_click: Long = 0

    /**
     * Flattens the "items" of every action_menu entry when the object is built. For example,
     * [{items:[a,b]},{items:[c]}] gives [a,b,c].
     */
    val swipeLayoutItems: List<SlideMenuItem> = if (json_object.has("action_menu")) {
        json_object.getJSONObjectArray("action_menu").map {
            it.getJSONObjectArray("items").map {
                SlideMenuItem(it, this)
            }
        }.flatten()
    } else {
        listOf()
    }

    open fun onSelect(view: View) {}
    /**
     * Null when the key is absent, which lets createSeparator fall through to separator_default()
     * and customSeparator.
     */
    private val separator: Boolean? = json_object.getOptionalBoolean("separator")
    var show_animation = false
    var customSeparator: SeparatorSettings? = null

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun configureView(view: View)

    /**
     * Clears bottom_wrapper, then adds one button per item in reverse order, each with weight 1/n,
     * so three items a,b,c appear as c,b,a at one third each. Starting to open and finishing to
     * open both broadcast SLIDEOPENS with this layout's hashCode, so other widgets close their
     * menus.
     */
    fun applySlider(activity: Activity, swipeLayout: CustomSwipeLayout): View {
        swipeLayout.findViewById<LinearLayout>(R.id.bottom_wrapper).removeAllViews()
        val list = swipeLayoutItems.reversed().map { item ->
            RelativeLayout(activity).also {
                it.setRipple(item.background_color, AppColor.baseColor(this).inverseColor())
                it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f / swipeLayoutItems.size)
                it.setOnClickListener { openLink(item.link) }
            }.also {
                it.addView(TextView(activity).also {
                    it.text = item.title
                    it.ellipsize = TextUtils.TruncateAt.END
                    it.maxLines = 2
                    it.setTextColor(item.text_color.toInt())
                    it.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).also {
                        it.addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                })
            }
        }
        list.forEach {
            swipeLayout.findViewById<LinearLayout>(R.id.bottom_wrapper).addView(it)
        }

        swipeLayout.setSwipeListener(object : SimpleSwipeListener() {
            override fun onOpen(layout: SwipeLayout) {
                broadcast(WidgetMessage(WidgetMessage.Type.SLIDEOPENS, swipeLayout.hashCode().toString()))
            }

            override fun onStartOpen(layout: SwipeLayout) {
                broadcast(WidgetMessage(WidgetMessage.Type.SLIDEOPENS, swipeLayout.hashCode().toString()))
            }
        })
        return swipeLayout
    }

    /**
     * Paddings are in dp and are converted to pixels in createSeparator; full() is 0/0 and
     * padding() is 16/16.
     */
    data class SeparatorSettings(val leftPadding: Float, val rightPadding: Float) {
        companion object {
            fun full(): SeparatorSettings {
                return SeparatorSettings(0f, 0f)
            }

            fun padding(): SeparatorSettings {
                return SeparatorSettings(16f, 16f)
            }
        }
    }

    /**
     * Falls back to an empty title, the inverse of the widget's base colour for the text and the
     * base colour for the background. The link is optional.
     */
    class SlideMenuItem(obj: JSONObject, widget: Widget) {
        val title: String = obj.getStringWithDefault("title", "")
        val text_color = obj.optColor("text_color", AppColor.baseColor(widget).inverseColor())
        val background_color = obj.optColor("background_color", AppColor.baseColor(widget))
        val link = obj.optLink("link")
    }

    open fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
    }

    open fun onDestroy() {

    }

    open fun onAttach(view: View) {}

    open fun onDetach(view: View) {}

    /**
     * Does nothing until a caller assigns a function.
     */
    var request_redraw: () -> Unit = {}

    var scroll_name: String = ""

    var groupIdentifier: String = ""
}
