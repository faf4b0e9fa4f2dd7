/*
 * Builds a horizontal bar of tab buttons from a list of TabDescription. updateButtons rebuilds one
 * button per tab and repaints the selection. A tap goes through selectAndOpenTab, which repaints
 * the bar and then calls the open or reopen callback set by setTabCallback. The four colour fields
 * are read only while painting, so changes to them show after the next selectAndPaintView.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.TabDescription

/** MainActivity's tab bar: a button per tab, with icon, title and badge. */
class CustomBottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var icon_highlight = AppColor.black()
    var icon_lowlight = AppColor.grey()
    var background_highlight = AppColor.white()
    var background_lowlight = AppColor.white()

    /**
     * Survives updateButtons, so a rebuilt bar keeps its selection by index.
     */
    var currentTabIndex = 0
        private set

    private var tabs = listOf<TabDescription>()
    /**
     * These do nothing until setTabCallback is called, so taps before that only repaint the bar.
     */
    private var openTab: (Int) -> Unit = {}
    private var reopenTab: (Int) -> Unit = {}

    /** [open] is called when another tab is chosen, [reopen] when the current one is chosen again. */
    fun setTabCallback(open: (Int) -> Unit, reopen: (Int) -> Unit) {
        openTab = open
        reopenTab = reopen
    }

    fun updateButtons(tabs: List<TabDescription>) {
        this.tabs = tabs
        removeAllViews()
        tabs.forEachIndexed { index, tab ->
            val button = context.inflate(R.layout.bottom_bar_tab, this)
            button.findViewById<TextView>(R.id.title).text = tab.title
            button.setOnClickListener { selectAndOpenTab(index, true) }
            // A width of 0 with weight 1 shares the bar evenly; with four tabs, each button gets a
            // quarter of the width.
            addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            // Runs after addView, because setBadge finds the button by its child index.
            setBadge(index, tab.badge)
        }
        selectAndPaintView(currentTabIndex)
    }

    /** Selects the tab; with [open], tells the callback. */
    fun selectAndOpenTab(index: Int, open: Boolean) {
        // Compared before selectAndPaintView overwrites currentTabIndex; done afterwards, the
        // check would always be true.
        val reopen = index == currentTabIndex
        selectAndPaintView(index)
        if (open) {
            if (reopen) reopenTab(index) else openTab(index)
        }
    }

    /** Highlights the tab at [index] (none when no tab has it). */
    fun selectAndPaintView(index: Int) {
        currentTabIndex = index
        // Child i is taken to be the button for tabs[i], in the order updateButtons adds them.
        tabs.forEachIndexed { i, tab ->
            val button = getChildAt(i)
            val color = if (i == index) icon_highlight else icon_lowlight
            button.setBackgroundColor((if (i == index) background_highlight else background_lowlight).toInt())
            button.findViewById<ImageHolder>(R.id.icon).setIcon(tab.icon, 24, color)
            button.findViewById<TextView>(R.id.title).setTextColor(color.toInt())
        }
    }

    fun setBadge(tab: Int, value: Int?) {
        // Returns early when there is no button at that index or the button has no badge view.
        val badge = getChildAt(tab)?.findViewById<BadgeElement>(R.id.badge) ?: return
        // A null, zero or negative count shows an empty badge; a count of 3 shows "3".
        badge.setBadgeString(if (value != null && value > 0) value.toString() else "", AppColor.red(), AppColor.white())
    }

    /** Paints the bar in [background] with a thin line in [line] on top. */
    fun setColor(background: AppColor, line: AppColor) {
        this.background = LayerDrawable(arrayOf(ColorDrawable(line.toInt()), ColorDrawable(background.toInt()))).apply {
            // Insets the background layer 1 px from the top, which leaves a 1 px strip of the line
            // colour above it.
            setLayerInset(1, 0, 1, 0, 0)
        }
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
