/*
 * Builds a fullscreen start page from JSON: a header image, a swipeable pager of link buttons
 * split into pages, and a row of dots that marks the current page. configureView sets the header,
 * queues every button link through Async, makes sure the pager has a CustomPagerAdapter and
 * registers a layout listener. Each layout pass posts updateViewSize, which fits as many rows as
 * the space allows, splits the buttons into pages, refreshes the adapter and rebuilds the dots
 * through renderDots. The adapter inflates each page as a card with nrLines rows of perRow items,
 * and the shared fields hash and previousLines decide whether a layout pass rebuilds anything.
 */
package nl.brileto.designtest.eiwidgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import nl.brileto.designtest.R
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiBadgeParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiStartpage
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiStartpageItem
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.link.ExternChatOverviewLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.FullscreenWidget
import nl.brileto.designtest.utilities.WidgetStyle

import org.jetbrains.anko.setMargin
import org.json.JSONObject

class EiStartpage(val obj: JSONObject, parent: Node) : Widget(obj, parent), FullscreenWidget {

    /**
     * Handles page selection for the dots. It gives the dot at the selected index activeDot and
     * every other dot inactiveDot, and skips a dot whose background is not a GradientDrawable; the
     * other two callbacks do nothing.
     */
    private class DotPageListener(private val buttons: MutableList<FrameLayout>, private val startpage: EiStartpage) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            buttons.mapIndexed { i, view ->
                val d = view.background
                if (d is GradientDrawable)
                    d.setColor(if (i == position) startpage.activeDot.toInt() else startpage.inactiveDot.toInt())
            }
        }
    }

    override fun onFullscreenResize(width: Int, height: Int, view: View) {
        super<FullscreenWidget>.onFullscreenResize(width, height, view)
    }

    var onchange: View.OnLayoutChangeListener? = null
    val data = DataStructureEiStartpage(obj)
    val hideTitles = obj.optBoolean("hide_titles", true)
    /**
     * A value of -1 means no chat count is known, so createItem falls back to the badge's own
     * title.
     */
    var chatCount: Int = -1
    val minCount = -1
    val listenerKiller = ListnerKiller()

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.header).setImage(data.headerImage)
        data.buttons.map { Async.addToQueue(it.link, view.context) }
        // Clearing hash makes the next layout pass rebuild the pages even when the measured size
        // matches the one seen at the last binding.
        hash = ""

        val padding = view.context.convertDpToPixel(10f)

        // A reused view keeps its existing adapter; otherwise a new one starts with no pages and a
        // cell size of 200 until the first layout pass sets the real values.
        val adapter = if (view.findViewById<ViewPager>(R.id.viewpager).adapter is CustomPagerAdapter) {
            view.findViewById<ViewPager>(R.id.viewpager).adapter as CustomPagerAdapter
        } else {
            val new = CustomPagerAdapter(view.context, emptyList(), 200, perRow)
            view.findViewById<ViewPager>(R.id.viewpager).adapter = new
            new
        }
        val margin = view.context.convertDpToPixel(20f)

        // The listener is kept in a field so onDetach can remove the same instance. The post
        // defers the update until the current layout pass ends, because updateViewSize changes the
        // pager's content.
        onchange = View.OnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            view.post {
                // The margin is subtracted twice, once for each side, so a 1000 px tall pager with
                // a 20 px margin leaves 1000 - 40 = 960 px for rows.
                val rowheight = bottom - top - 2 * margin
                val colwidth = right - left - 2 * margin
                updateViewSize(rowheight, colwidth, adapter, view, padding)
            }
        }
        view.findViewById<ViewPager>(R.id.viewpager).addOnLayoutChangeListener(onchange)
    }

    override fun onDetach(view: View) {
        onchange?.let {
            view.findViewById<ViewPager>(R.id.viewpager).removeOnLayoutChangeListener(onchange)
            onchange = null
        }
        super.onDetach(view)
    }

    var hash = ""
    val perRow = 3
    var previousLines = 10
    private fun updateViewSize(rowheight: Int, colwidth: Int, adapter: CustomPagerAdapter, view: View, padding: Int) {
        if (rowheight > 0 && colwidth > 0) {

            // Cells are square with side colwidth / perRow. For colwidth 900 the side is 300, and
            // a rowheight of 1000 gives 1000 / 300 = 3 rows and 9 items per page; a rowheight
            // below one cell still gives 1 row.
            val nrows = maxOf(1, rowheight / (colwidth / perRow))
            val items = perRow * nrows
            val newHash = "$colwidth-$rowheight-$nrows-$items"
            // Pages are rebuilt only when the measurements change and the row count does not
            // exceed previousLines, which starts at 10. Once 3 rows are applied, a later pass that
            // would give 4 rows is ignored, so the row count can only stay the same or shrink.
            if (hash != newHash && nrows <= previousLines) {
                previousLines = nrows

                // With 20 buttons and 9 items per page, chunked gives pages of 9, 9 and 2 buttons,
                // so 3 dots are drawn.
                val chunks = data.buttons.chunked(items)
                adapter.updateChunks(chunks)
                adapter.size = colwidth / perRow
                adapter.nrLines = nrows
                adapter.notifyDataSetChanged()
                hash = newHash
                renderDots(chunks.size, view, padding)
            }
        }
    }

    var previous: ViewPager.OnPageChangeListener? = null

    /**
     * Hides the dot holder while rebuilding it and adds one oval dot per page, each padding pixels
     * square. It then swaps the old page listener for a new one, so only one listener is
     * registered, and calls onPageSelected with the current item so the dots start with the right
     * colours.
     */
    private fun renderDots(pages: Int, view: View, padding: Int) {
        view.findViewById<LinearLayout>(R.id.dotHolder).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.dotHolder).removeAllViewsInLayout()
        val views: MutableList<FrameLayout> = mutableListOf()

        for (page in 0 until pages) {
            val dot = FrameLayout(view.context)
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(inactiveDot.toInt())
            }
            val dotlp = LinearLayout.LayoutParams(padding, padding, 1f)
            dotlp.gravity = Gravity.CENTER
            dotlp.setMargin(20)

            view.findViewById<LinearLayout>(R.id.dotHolder).addView(dot, dotlp)
            views.add(dot)
        }
        view.findViewById<LinearLayout>(R.id.dotHolder).invalidate()
        view.findViewById<LinearLayout>(R.id.dotHolder).visibility = View.VISIBLE


        previous?.let {
            view.findViewById<ViewPager>(R.id.viewpager).removeOnPageChangeListener(it)

        }
        previous = DotPageListener(views, this)
        previous?.onPageSelected(view.findViewById<ViewPager>(R.id.viewpager).currentItem)
        view.findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(previous!!)
    }

    /**
     * Declared as an inner class so it can read hideTitles, perRow, chatCount and the colour
     * fields of the enclosing widget.
     */
    inner class CustomPagerAdapter(private val mContext: Context, private var chunks: List<List<DataStructureEiStartpageItem>>, var size: Int, var nrLines: Int) : PagerAdapter() {

        fun updateChunks(newchunks: List<List<DataStructureEiStartpageItem>>) {
            // Replacing chunks does not refresh the pager by itself; updateViewSize calls
            // notifyDataSetChanged afterwards.
            badgeMemory = mapOf()
            chunks = newchunks
        }

        var badgeMemory: Map<Int, String> = mapOf()
        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val page = chunks.get(position)
            val inflater = LayoutInflater.from(mContext)
            val layout = inflater.inflate(R.layout.ei_startpage_page, collection, false)

            layout.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(AppColor.backgroundColor(this@EiStartpage).toInt())
            layout.findViewById<CardView>(R.id.card_view).cardElevation = 10f

            //render the content. Every page gets nrLines rows, missing rows stay empty
            val rows = page.chunked(perRow)
            (0 until nrLines).map {
                // Every page gets nrLines rows, even when it has fewer items. A page of 7 items
                // with perRow 3 and nrLines 3 gives rows of 3, 3 and 1 items, so a short last page
                // still has the same row height as a full one.
                createRow(rows.getOrNull(it) ?: emptyList(), inflater, collection, layout)
            }

            collection.addView(layout)
            return layout
        }

        private fun createRow(row: List<DataStructureEiStartpageItem>, layoutInflater: LayoutInflater, collection: ViewGroup, layout: View) {
            val lrow = LinearLayout(mContext).apply { orientation = LinearLayout.HORIZONTAL }
            row.map { createItem(layoutInflater, collection, it, lrow) }
            // Each row is exactly size pixels tall, which is the cell side worked out in
            // updateViewSize.
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size, 1f)
            layout.findViewById<LinearLayout>(R.id.rowholder).addView(lrow, lp)
        }

        private fun createItem(layoutInflater: LayoutInflater, collection: ViewGroup, item: DataStructureEiStartpageItem, lrow: LinearLayout) {

            // The full layout with a title and a badge is used when the item has no image, or when
            // titles are shown. A bare, padded ImageHolder is used only when an image exists and
            // hideTitles is true, which is the default.
            if (item.image.isBlank() || !hideTitles) {
                val layout = layoutInflater.inflate(R.layout.ei_startpage_item, collection, false)

                if (item.image.isNotBlank()) {
                    layout.findViewById<ImageHolder>(R.id.icon).setImage(item.image)
                } else {
                    layout.findViewById<ImageHolder>(R.id.icon).setIcon(item.icon, color = iconColor, radius = 50)
                }

                layout.findViewById<TextView>(R.id.item_text).text = item.title
                layout.findViewById<TextView>(R.id.item_text).setTextColor(textColor.toInt())

                val lp = LinearLayout.LayoutParams(size, size)
                lp.gravity = Gravity.CENTER
                layout.setOnClickListener {
                    openLink(item.link)
                }
                if (item.badge?.isChatBadge == true) {
                    // For a chat badge, the count is chatCount when it is 0 or more; otherwise it
                    // is the badge title read as an integer, and 0 when that title is missing or
                    // not a number.
                    val count = if (chatCount >= 0) chatCount else item.badge.title?.toIntOrNull() ?: 0
                    setBadgeCount(item.badge, count.toString(), layout)
                } else {
                    setBadgeCount(item.badge, item.badge?.title ?: "", layout)
                }

                lrow.addView(layout, lp)
            } else {
                val view = ImageHolder(collection.context, null)
                if (item.image.isNotBlank()) {
                    view.setImage(item.image)
                } else {
                    view.setIcon(item.icon, color = iconColor, radius = 50)
                }

                val padding = collection.context.convertDpToPixel(10f)
                view.setPadding(padding, padding, padding, padding)
                val lp = LinearLayout.LayoutParams(size, size)
                lrow.addView(view, lp)
                view.setOnClickListener {
                    openLink(item.link)
                }
            }
        }

        /**
         * Removes only the page view. The adapter keeps no per-page state, so nothing else needs
         * to be released.
         */
        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun getCount(): Int {
            return chunks.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return null
        }

        /**
         * POSITION_NONE makes the pager drop and re-instantiate every page on
         * notifyDataSetChanged, so new chunks, size and nrLines take effect on pages already
         * shown.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Hides the badge for a blank text or "0". Otherwise it writes the number into the item's
         * own badge JSON, so later renders see that title. When the item has no badge, it builds a
         * new particle with the badge colour fields.
         */
        private fun setBadgeCount(badge: DataStructureEiBadgeParticle?, number: String, view: View?) {
            if (number.isBlank() || number == "0") {
                view?.findViewById<BadgeIcon>(R.id.ei_startpage_badge)?.visibility = View.GONE
            } else {
                view?.findViewById<BadgeIcon>(R.id.ei_startpage_badge)?.visibility = View.VISIBLE
                val json = badge?.obj
                val particle = if (json != null) {
                    json.put("title", number)
                    DataStructureEiBadgeParticle(json)
                } else {
                    val nj = JSONObject()
                    nj.put("title", number)
                    nj.put("background_color", badgeColor)
                    nj.put("color", badgeTextColor)
                    DataStructureEiBadgeParticle(nj)
                }
                view?.findViewById<BadgeIcon>(R.id.ei_startpage_badge)?.setParticle(particle, WidgetStyle(), this@EiStartpage)
            }
        }
    }

    /**
     * Colours are read once, when the widget is constructed, and then shared by the dots, the
     * items and the badges.
     */
    val textColor = AppColor.textColor(this)
    val iconColor = AppColor.textColor(this)
    val inactiveDot = AppColor.grey()
    val activeDot = AppColor.highlightColor(this)
    val badgeColor = AppColor.contrastColor(this)
    val badgeTextColor = AppColor.backgroundColor(this)

    init {
        // A count update starts only when some button has a chat badge and links to an
        // ExternChatOverviewLink.
        if (data.buttons.any { it.badge?.isChatBadge == true && it.link is ExternChatOverviewLink }) {
            updateCount()
        }
    }

    fun updateCount() {
        ChatBuilder.getDatabase { db ->
            db.success { }.fail { }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        listenerKiller.onDestroy()
    }

    /**
     * Only the height is applied to the view; the width and the neighbouring widgets are not used.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        view.layoutParamsSetSize(height = height)
    }

    override fun viewResourceIdentifier() = R.layout.ei_startpage
}
