/*
 * Drives a page's header chrome from one style value: the title and subtitle, back button, search
 * field, right-hand action icons, progress bar, app-bar colour and elevation, status-bar colour
 * and task description. Callers pass a MenuControllerData to update, or a Node to setColors, which
 * copies current with the node's colours and goes through update. update stores the style in
 * current, sets the two transparency flags and rebuilds every header view from the style, calling
 * createIcons for the right-hand icons. setScrollY reads those flags and current.allow_shadow, so
 * it only behaves as intended after update has run at least once.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ActivityManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.appbar.AppBarLayout
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup
import com.shehabic.droppy.animations.DroppyFadeInAnimation

import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setCircleRipple
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.datastructures.TopLeftBadge

import org.greenrobot.eventbus.EventBus

/**
 * Views are looked up by id inside base_view each time they are used, so base_view must contain
 * all the header ids. activity supplies the window, the task description and, when it is a
 * MainActivity, the tab bar.
 */
class MenuController(val base_view: View, val activity: Activity) {

    /**
     * true for the styles "transparent" and "padding-transparent", and transparent_padding only
     * for the second. Both are set by update and read by createIcons and setScrollY.
     */
    var transparent_mode = false
    var transparent_padding = false
    /**
     * The last style applied. update compares a new style with this using == and skips the redraw
     * when they are equal.
     */
    var current: MenuControllerData = MenuControllerData()

    /**
     * Full app-bar elevation in dp, converted to pixels where it is used. setScrollY scales it by
     * the fade alpha.
     */
    val shadow_depth = 2.0f
    /**
     * Scroll offset at which the transparent header becomes fully opaque. For example, scrollY 50
     * gives alpha 50/200 = 0.25.
     */
    val max_scroll = 200

    /**
     * Only the six colours come from node. Title, callbacks and every other field keep their
     * values from current.
     */
    fun setColors(node: Node) {
        update(current.copy(
                backgroundColor = node.colorWithName(Node.Colors.BackgroundColor),
                textColor = node.headerTextColor(),
                baseColor = node.colorWithName(Node.Colors.BaseColor),
                contrastColor = node.colorWithName(Node.Colors.ContrastColor),
                topBarColor = node.colorWithName(Node.Colors.TopBarColor),
                tabHighlight = node.colorWithName(Node.Colors.SelectedTabBackgroundColor)
        ))
    }

    /**
     * Applies the style to the header views in a fixed sequence: layout rules, colours, text,
     * icons, search, back button, then the final title visibility. Later steps can override
     * visibility set earlier, so order matters when moving blocks.
     */
    fun update(style: MenuControllerData) {


        // Sticky event, so this is the last posted TopLeftBadge or null if none has been posted.
        val top_left_badge = EventBus.getDefault().getStickyEvent(TopLeftBadge::class.java)
        // This runs before the equality check, so a changed badge count shows even when the style
        // itself is unchanged. The badge appears only with the "md_menu" back icon and a positive
        // label. For example, a label of 42 shows "42" and a label of 150 shows "99+".
        if (AppController.is_eventinsight && style.backIcon == "md_menu" && top_left_badge != null && top_left_badge.label > 0) {
            base_view.findViewById<BadgeIcon>(R.id.left_top_badge).visibility = View.VISIBLE
            val label = if (top_left_badge.label < 100) "${top_left_badge.label}" else "99+"
            base_view.findViewById<BadgeIcon>(R.id.left_top_badge).setSettings(BadgeIcon.Settings(
                    label,
                    AppColor.red(),
                    0,
                    AppColor.white(),
                    size = 30.0f,
                    paddingLeft = 4.0f))
        } else {
            base_view.findViewById<BadgeIcon>(R.id.left_top_badge).visibility = View.GONE
        }
        if (current == style) return
        AlmaLog.d("MENU UPDATE ${style.hashCode()}")

        current = style

        // "padding-transparent" sets both flags. Most later branches test transparent_mode &&
        // !transparent_padding, so that style keeps the opaque layout and only drops the shadow
        // and background.
        transparent_mode = style.style == "transparent" || style.style == "padding-transparent"
        transparent_padding = style.style == "padding-transparent"

        // Can be null in layouts without an app bar, which is why every use of it is null-checked.
        val fragment_app_bar = base_view.findViewById<View>(com.letsgetdigital.app2657.R.id.app_bar_layout)

        if (!transparent_mode && !transparent_padding && fragment_app_bar != null) {
            // consumes clicks on the app bar
            fragment_app_bar.setOnClickListener { }
        }
        val fragment_view = base_view.findViewById<CoordinatorLayout>(com.letsgetdigital.app2657.R.id.pagefragment_comp)
        // The content fills the width and ends above bottom_items. In plain transparent mode it is
        // pinned to the parent top so it runs under the header. Otherwise it is placed below the
        // app bar.
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // The start and end alignment rules exist only from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
            lp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
        }
        lp.addRule(RelativeLayout.ABOVE, com.letsgetdigital.app2657.R.id.bottom_items)
        if (transparent_mode && !transparent_padding) lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        else lp.addRule(RelativeLayout.BELOW, com.letsgetdigital.app2657.R.id.app_bar_layout)
        fragment_view?.layoutParams = lp

        // progress is a fraction of the holder width, and any value of 0 or less hides the bar.
        // post defers the sizing until the holder has been measured; for example, a 400px holder
        // at 0.25 gives a 100px bar.
        if (style.progress > 0) {
            base_view.findViewById<FrameLayout>(R.id.progress_holder).visibility = View.VISIBLE
            base_view.findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
            base_view.findViewById<View>(R.id.progress_bar).post({
                base_view.findViewById<View>(R.id.progress_bar).layoutParamsSetSize((base_view.findViewById<FrameLayout>(R.id.progress_holder).measuredWidth * style.progress).toInt())
            })
        } else {
            base_view.findViewById<FrameLayout>(R.id.progress_holder).visibility = View.GONE
            base_view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        }

        // The app bar is transparent only in plain transparent mode. Elevation is zero in either
        // transparent mode or when shadows are off, and 2dp otherwise.
        if (fragment_app_bar != null) {
            fragment_app_bar.setAppColor(if (transparent_mode && !transparent_padding) AppColor.transparent() else style.backgroundColor)
            when {
                transparent_mode || !style.allow_shadow -> ViewCompat.setElevation(fragment_app_bar, 0f)
                else -> ViewCompat.setElevation(fragment_app_bar, activity.convertDpToPixel(shadow_depth).toFloat())
            }
        }


        // When the frame's params are CoordinatorLayout params, ScrollingViewBehavior places the
        // frame below the AppBarLayout, except in plain transparent mode, where the existing
        // behaviour is left as it is.
        val elementsFrame = base_view.findViewById<FrameLayout>(com.letsgetdigital.app2657.R.id.background_for_elements_frame)

        if (elementsFrame != null) {
            val lp = elementsFrame.layoutParams

            if (!transparent_mode || transparent_padding) {
                if (lp is CoordinatorLayout.LayoutParams) {
                    lp.behavior = AppBarLayout.ScrollingViewBehavior()
                    elementsFrame.layoutParams = lp
                    elementsFrame.requestLayout()
                }
            }
        }

        // Unlike the app bar, this background is transparent in both transparent modes. setScrollY
        // later fades it towards white.
        base_view.findViewById<RelativeLayout>(R.id.header_background_title).setAppColor(if (transparent_mode) AppColor.transparent() else style.topBarColor)

        var bitmap: BitmapDrawable? = null
        var taskDescription: ActivityManager.TaskDescription? = null

        // The system-bar-background flag must be set and translucent status cleared for
        // statusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.statusBarColor = if (AppController.is_eventinsight) Color.BLACK else style.statusBarColor().toInt()
        }

        // In transparent modes, icons and text are black, set against the white circle backgrounds
        // and the white header that setScrollY fades in.
        val color = if (transparent_mode) {
            AppColor.black()
        } else {
            style.textColor
        }

        // A page titled "Default Page" shows no title.
        val title = if (style.title == "Default Page") "" else style.title

        // Only the text is written here. Which of the two title views is visible is decided after
        // the search setup further down.
        if (style.style == "big") {
            base_view.findViewById<TextView>(R.id.header_big_title).text = title
            base_view.findViewById<TextView>(R.id.header_big_title).setTextColor(color.toInt())
        } else {
            base_view.findViewById<TextView>(R.id.header_title).text = title
            base_view.findViewById<TextView>(R.id.header_title).setTextColor(color.toInt())
        }

        if (style.subTitle.isBlank()) {
            base_view.findViewById<TextView>(R.id.header_sub_title).visibility = View.GONE
        } else {
            base_view.findViewById<TextView>(R.id.header_sub_title).visibility = View.VISIBLE
            base_view.findViewById<TextView>(R.id.header_sub_title).setTextColor(color.toInt())
            base_view.findViewById<TextView>(R.id.header_sub_title).text = style.subTitle
        }

        // The search icon is always drawn in the header colour. Whether its holder shows depends
        // on searchButtonClick below.
        base_view.findViewById<ImageHolder>(R.id.header_right_search_button).setImage("md-search", color.toInt())

        createIcons(style, color)

        base_view.findViewById<ImageHolder>(R.id.header_search_clear).setImage(style.clearIcon, color.toInt())
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).hint = style.searchText
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).setTextColor(color.toInt())
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).setHintTextColor(color.halfAlpha().toInt())
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).setBackgroundColor(Color.TRANSPARENT)

        // Tapping clear on a field with text only empties it. Tapping it again on a blank or
        // whitespace-only field also clears focus and hides the keyboard.
        base_view.findViewById<ImageHolder>(R.id.header_search_clear).setOnClickListener {
            if (base_view.findViewById<AlmaEditText>(R.id.header_search_field).text!!.isBlank()) {
                base_view.findViewById<AlmaEditText>(R.id.header_search_field).setText("")
                base_view.findViewById<AlmaEditText>(R.id.header_search_field).clearFocus()
                activity.hideKeyboard()
            } else {
                base_view.findViewById<AlmaEditText>(R.id.header_search_field).setText("")
            }
        }

        // Only the "fullscreen" page mode hides the header background.
        base_view.findViewById<RelativeLayout>(R.id.header_background_title).setIsVisibleBool(style.pageMode != "fullscreen")

        // The tab bar is hidden for "fullscreen" and "dialog" pages, or when there is at most one
        // tab. A missing authentication result counts as zero tabs.
        if (activity is MainActivity) {
            val tabs = activity.authenticationResult?.tabs
            val count = if (activity.authenticationResult != null && tabs != null) tabs.size else 0

            if (listOf("fullscreen", "dialog").contains(style.pageMode) || count <= 1) {
                activity.tabManager.hide()
            } else {
                activity.tabManager.show()
            }
        }

        // The holder visibility set here is overridden by the searchQueryCallbackHolder branch
        // below. A non-null query callback shows the holder and a null one hides it, whatever
        // searchEnabled is.
        if (style.searchEnabled) {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.VISIBLE
            base_view.findViewById<ImageHolder>(R.id.header_search_clear).visibility = View.VISIBLE
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).visibility = View.VISIBLE
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).hint = style.searchText
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).isFocusable = true
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).isLongClickable = true
            base_view.findViewById<TextView>(R.id.header_title).visibility = View.GONE

        } else {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.GONE
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).visibility = View.GONE
            base_view.findViewById<ImageHolder>(R.id.header_search_clear).visibility = View.GONE
            base_view.findViewById<TextView>(R.id.header_title).visibility = View.VISIBLE
        }


        // With a button callback, the right top holder is forced visible even if createIcons hid
        // it for an empty menu list.
        if (style.searchButtonClick != null) {
            base_view.findViewById<LinearLayout>(R.id.header_right_search_holder).setOnClickListener {
                style.searchButtonClick.onAction(base_view.findViewById<LinearLayout>(R.id.header_right_search_holder))
            }
            base_view.findViewById<LinearLayout>(R.id.header_right_search_holder).visibility = View.VISIBLE
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).visibility = View.VISIBLE
        } else {
            base_view.findViewById<LinearLayout>(R.id.header_right_search_holder).visibility = View.GONE
        }

        if (style.backCallback != null) {


            // A null or blank backIcon falls back to the arrow icon.
            val back_icon = if (style.backIcon.isNullOrBlank()) "md-arrow-back" else style.backIcon

            // In transparent mode the button is a 38dp white circle with a 24dp icon. Otherwise it
            // is a 60dp transparent circle with a 28dp icon.
            base_view.findViewById<CircleButton>(R.id.header_back_img).setSettings(CircleButton.SettingsIcon(
                    icon = back_icon,
                    text_color = color,
                    background = if (transparent_mode) AppColor.white() else AppColor.transparent(),
                    inner_size = if (transparent_mode) 24.0f else 28.0f,
                    outer_size = if (transparent_mode) 38.0f else 60.0f
            ))

            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).visibility = View.VISIBLE
            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).setCircleRipple(AppColor.white())

            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).setOnClickListener {
                style.backCallback.onAction(it)
            }
        } else {
            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).visibility = View.GONE
            base_view.findViewById<CircleButton>(R.id.header_back_img).setBackgroundColor(AppColor.transparent().toInt())
        }

        // Every text change and every editor action forward the current query to the callback.
        // Returning true marks the editor action as handled.
        if (style.searchQueryCallbackHolder != null) {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.VISIBLE
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).setSingleOnChangeListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    style.searchQueryCallbackHolder.onAction(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).setOnEditorActionListener { textView, _, _ ->
                style.searchQueryCallbackHolder.onAction(textView.text.toString())
                true
            }
        } else {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.GONE
        }

        // The final title visibility: both titles are hidden while the search holder shows,
        // otherwise "big" shows only the big title and other styles show only the normal one.
        if (base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility != View.GONE) {
            base_view.findViewById<TextView>(R.id.header_title).setIsVisibleBool(false)
            base_view.findViewById<TextView>(R.id.header_big_title).setIsVisibleBool(false)
        } else if (style.style == "big") {
            base_view.findViewById<TextView>(R.id.header_title).setIsVisibleBool(false)
            base_view.findViewById<TextView>(R.id.header_big_title).setIsVisibleBool(true)
        } else {
            base_view.findViewById<TextView>(R.id.header_title).setIsVisibleBool(true)
            base_view.findViewById<TextView>(R.id.header_big_title).setIsVisibleBool(false)
        }

        // The launcher drawable is cast to BitmapDrawable so its bitmap can go into the
        // recents-screen task description.
        bitmap = ContextCompat.getDrawable(activity, R.drawable.ic_launcher) as BitmapDrawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // OR-ing in the alpha byte makes the colour opaque; for example, 0x00336699 becomes
            // 0xFF336699.
            taskDescription = ActivityManager.TaskDescription(activity.title.toString(), bitmap.bitmap, style.baseColor.toInt() or -0x1000000)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && taskDescription != null) {

            activity.setTaskDescription(taskDescription)
        }

        // This overwrites both hints set earlier with searchHint, or the app_search string when
        // searchHint is blank.
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).hint = if (style.searchHint.isNotBlank()) style.searchHint else activity.getString(R.string.app_search)

    }

    /**
     * Rebuilds the right-hand icons from scratch on each call, so icons from a previous style
     * never stay behind.
     */
    fun createIcons(style: MenuControllerData, color: AppColor) {

        base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).removeAllViews()

        if (style.menuItems.isNotEmpty()) {
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).visibility = View.VISIBLE

            // Each non-floating item becomes a CircleButton centred in a 52dp frame with an 8dp
            // right margin and a white ripple, added in list order.
            for (icon in style.menuItems) {

                // skip floating items
                if (icon.floating_android) continue

                val circle_views = CircleButton(base_view.context, null)

                circle_views.setSettings(CircleButton.SettingsIcon(
                        icon = icon.icon,
                        text_color = color,
                        inner_size = if (transparent_mode) 24.0f else 28.0f,
                        outer_size = if (transparent_mode) 38.0f else 52.0f,
                        background = if (transparent_mode) AppColor.white() else AppColor.transparent()
                ))

                val circle_views_lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                circle_views_lp.gravity = Gravity.CENTER

                circle_views.layoutParams = circle_views_lp

                val frame = FrameLayout(base_view.context)
                frame.addView(circle_views)

                val frame_lp = LinearLayout.LayoutParams(base_view.context.convertDpToPixel(52.0f), base_view.context.convertDpToPixel(52.0f))
                frame_lp.rightMargin = base_view.context.convertDpToPixel(8.0f)
                frame_lp.gravity = Gravity.CENTER_VERTICAL

                frame.layoutParams = frame_lp
                frame.setCircleRipple(AppColor.white())

                // Runs once per icon while the header is built, not when the icon is tapped.
                Async.addToQueue(icon.link, activity)


                frame.setOnClickListener {

                    // A MultiLink opens a fade-in dropdown anchored on the button, with one entry
                    // per sub-link. Any other link type goes straight to linkHandler. When
                    // linkHandler is null, a tap does nothing.
                    if (icon.link.equalsType(Link.Types.MultiLink)) {

                        val menuBuilder = DroppyMenuPopup.Builder(base_view.context, circle_views)

                        val items = icon.link.items
                        for (item in items) {
                            val dv = DroppyMenuItem(item.title)
                            if (item.icon.isNotBlank()) {
                                // Inside this block, icon is the sub-item's 20-size black drawable
                                // and no longer the loop's menu item.
                                val icon = IconFactory.getDrawable(base_view.context, item.icon,20, AppColor.black())
                                dv.setIcon(icon)
                            }
                            menuBuilder.addMenuItem(dv)
                        }
                        // position indexes link.items. getOrNull turns an out-of-range position
                        // into no action.
                        menuBuilder.setOnClick { view, position ->
                            val item = icon.link.items.getOrNull(position)
                            item?.let {
                                style.linkHandler?.onAction(item.link)
                            }
                        }

                        menuBuilder.setPopupAnimation(DroppyFadeInAnimation())

                        val popup = menuBuilder.build()

                        popup.show()
                    } else {
                        style.linkHandler?.onAction(icon.link)
                    }
                }

                base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).addView(frame)
            }
        } else {
            // With no items the holder is hidden, and the empty listener consumes taps on it.
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).visibility = View.GONE
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).setOnClickListener {

            }
        }
    }

    fun setQueryString(query: String) {
        // Sets the field text directly, bypassing the user. update then forwards changes to
        // searchQueryCallbackHolder through its TextWatcher.
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).setText(query)
    }

    /**
     * In transparent mode the header fades in with scroll: alpha is scrollY/max_scroll, capped at
     * 1. For example, scrollY 100 gives a half-alpha white background, half-opaque titles and 1dp
     * elevation when shadows are allowed. In opaque modes it only restores full title opacity and
     * elevation.
     */
    fun setScrollY(scrollY: Int) {

        val fragment_app_bar = base_view.findViewById<View>(com.letsgetdigital.app2657.R.id.app_bar_layout)

        if (transparent_mode) {
            val alpha = if (scrollY < max_scroll) scrollY.toDouble() / max_scroll.toDouble() else 1.0

            base_view.findViewById<RelativeLayout>(R.id.header_background_title).setAppColor(AppColor.white().setAlpha(alpha))
            base_view.findViewById<TextView>(R.id.header_title).alpha = alpha.toFloat()
            base_view.findViewById<TextView>(R.id.header_big_title).alpha = alpha.toFloat()

            if (fragment_app_bar != null) {
                when {
                    current.allow_shadow -> ViewCompat.setElevation(fragment_app_bar, activity.convertDpToPixel(shadow_depth * alpha.toFloat()).toFloat())
                    else -> ViewCompat.setElevation(fragment_app_bar, 0f)
                }
            }
        } else {
            // The title alpha is reset only when a transparent page left it faded, which avoids
            // redundant writes on every scroll.
            if (base_view.findViewById<TextView>(R.id.header_title).alpha != 1.0f) {
                base_view.findViewById<TextView>(R.id.header_title).alpha = 1.0f
                base_view.findViewById<TextView>(R.id.header_big_title).alpha = 1.0f
            }

            if (fragment_app_bar != null) {
                when {
                    current.allow_shadow -> ViewCompat.setElevation(fragment_app_bar, activity.convertDpToPixel(shadow_depth).toFloat())
                    else -> ViewCompat.setElevation(fragment_app_bar, 0f)
                }
            }
        }
    }
}
