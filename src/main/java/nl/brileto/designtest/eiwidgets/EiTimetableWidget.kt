/*
 * Builds a scrollable timetable from JSON: each entry in "rows" becomes a column of timed entries
 * drawn as coloured blocks over alternating stripes, with a time label axis on the left and a
 * column title axis on top. The JSON is parsed into columns once at construction. configureView
 * clears the holders, sizes columns and day height from the screen metrics, builds both axes, then
 * turns each column's entries into blocks and adds them. Overlapping entries in a column share its
 * width: valuesToBlocks assigns each one a horizontal slot and span, and createColumn turns those
 * into pixel positions. The two header axes sit outside the scrolling content, so scroll listeners
 * shift them by hand to stay aligned.
 */
package nl.brileto.designtest.eiwidgets

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat

import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiTimetableWidget
import nl.brileto.designtest.elements.VScrollView
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.FullscreenWidget

import org.json.JSONObject

/**
 * A full-screen widget whose view is inflated from ei_time_table_widget and filled in by
 * configureView; tapping a column title or a block opens that item's link.
 */
class EiTimetableWidget(val obj: JSONObject, parent : Node) : Widget(obj, parent), FullscreenWidget {

    data class Column(
        val background: AppColor?,
        val title: String,
        val link: Link,
        val values: List<Value>
    )

    /**
     * Start and end are minute values, read against data.start and data.end; maxOverlap is
     * rewritten by valuesToBlocks each time the column is laid out.
     */
    data class Value(
        val backgroundColor: AppColor?,
        val title: String,
        val start: Int,
        val end: Int,
        val link: Link,
        var maxOverlap: Int = 1
    )

    /**
     * col and span count units out of max, the column's unit count; top and height are fractions
     * of the day's height.
     */
    data class Block(
        val content: Value,
        val col: Int,
        val max: Int,
        val span: Int,
        val top: Float,
        val height: Float
    )

    /**
     * Timetable settings read from the same JSON: start, end, timeBlockSize, visibleRows and the
     * time line options.
     */
    val data = DataStructureEiTimetableWidget(obj)

    private val cols: List<Column>
    /**
     * Gap to the right of every column; it is also added to each column's offset in the top header
     * so titles line up with their columns.
     */
    internal val horizontalMargin = 20 // pixels

    init {
        cols = obj.getJSONObjectArray("rows").map { d ->
            Column(
                background = d.optColor("background_color"),
                title = d.getString("title"),
                link = d.optLink("link"),
                values = d.getJSONObjectArray("values").map {
                    Value(
                        backgroundColor = it.optColor("background_color"),
                        title = it.getString("title"),
                        start = it.getInt("start"),
                        end = it.getInt("end"),
                        link = it.optLink("link")
                    )
                })
        }
    }

    /**
     * Shared by the left axis labels and the column stripes so that even time slots get the same
     * shade in both.
     */
    private val blockColor = AppColor("#f2f2f2")

    /**
     * Must rebuild from scratch each time, so it empties the three holders before adding anything.
     */
    override fun configureView(view: View) {
        view.findViewById<VScrollView>(R.id.scrollview)
            .sv = view.findViewById(R.id.scrollHorizontal)
        view.findViewById<VScrollView>(R.id.scrollview).overScrollMode = View.OVER_SCROLL_NEVER
        view.findViewById<HorizontalScrollView>(R.id.scrollHorizontal).overScrollMode = View.OVER_SCROLL_NEVER

        activity?.let { a ->
            val horizontalBlocks = (data.start until data.end step data.timeBlockSize).toList()

            val metrics = DisplayMetrics()
            a.windowManager.defaultDisplay.getMetrics(metrics)

            view.findViewById<LinearLayout>(R.id.day_holder).removeAllViews()
            view.findViewById<RelativeLayout>(R.id.header_left).removeAllViews()
            view.findViewById<RelativeLayout>(R.id.header_top).removeAllViews()

            // The `return` leaves configureView itself, because `let` is inline, so no axes are
            // built when there are no columns.
            if (cols.isEmpty()) {
                Toast.makeText(a, "No columns found", Toast.LENGTH_LONG).show()
                return
            }

            // Pixels unavailable to columns: 10dp plus 50dp for the left axis and padding, plus
            // one margin per column. At density 3 with 3 columns this is 30 + 150 + 60 = 240.
            val eadges = a.convertDpToPixel(10f) + a.convertDpToPixel(50f) + (cols.size * horizontalMargin)

            // With fewer columns than visibleRows they share the width; otherwise only visibleRows
            // fit and the rest scroll. For a 1080 px screen, 240 px of edges and 3 columns with
            // visibleRows 4, each column is 840 / 3 = 280 px.
            val dayItemWidth =
                if (cols.size < data.visibleRows) {
                    (metrics.widthPixels - eadges) / cols.size
                } else {
                    ((metrics.widthPixels - eadges) / data.visibleRows.toDouble()).toInt()
                }
            // Each slot gets one seventh of the screen height, so 12 slots on a 1400 px screen
            // give 200 × 12 = 2400 px.
            val dayItemHeight = (metrics.heightPixels / 7) * horizontalBlocks.size

            initHorizontalAxis(a, cols, dayItemWidth, view)
            initVerticalAxis(a, horizontalBlocks, dayItemHeight, view)

            cols.forEach {
                val blocks = valuesToBlocks(it.values)
                val blockHolder = RelativeLayout(a)
                addStripes(horizontalBlocks, a, dayItemHeight, blockHolder)
                createColumn(a, blocks, dayItemWidth, dayItemHeight, blockHolder)

                val params = LinearLayout.LayoutParams(dayItemWidth, dayItemHeight)
                params.rightMargin = horizontalMargin
                view.findViewById<LinearLayout>(R.id.day_holder).addView(blockHolder, params)

            }
        } ?: run {
            AlmaLog.e(Exception("Could not init blocks"))
        }

    }

    /**
     * Draws a shaded band behind every even-indexed slot, giving the column the same striping as
     * the left axis.
     */
    private fun addStripes(
        horizontalBlocks: List<Int>,
        a: Activity,
        dayItemHeight: Int,
        blockHolder: RelativeLayout
    ) {
        horizontalBlocks.forEachIndexed { i, it ->
            if (i % 2 == 0) {
                val stripes =  View(a)
                stripes.setBackgroundColor(blockColor.toInt())
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    blockSizeInPixels(dayItemHeight)
                )
                params.leftMargin = 0
                params.topMargin = timeToHeightPixels(it, dayItemHeight)
                blockHolder.addView(stripes, params)
            }
        }
    }

    /**
     * Turns one column's entries into positioned blocks. An entry's start must be non-negative and
     * not above its end, because the minute counts are indexed directly by start and end.
     */
    private fun valuesToBlocks(columnItems: List<Value>): List<Block> {
        if (columnItems.isEmpty()) return emptyList()

        // Counts, per minute, how many entries cover it; the list reaches the later of the day end
        // and the latest entry end.
        val array = MutableList(maxOf(data.end, columnItems.maxOf { it.end })) { 0 }
        columnItems.forEach {
            (it.start until it.end).forEach { i -> array[i]++ }
        }

        // calculate the max overlap for each block
        columnItems.forEach {
            // An entry with start equal to end gets an empty sublist and so keeps an overlap of 1.
            it.maxOverlap = array.subList(it.start, it.end).maxOrNull() ?: 1
        }
        val max = columnItems.map { it.maxOverlap }.maxOrNull() ?: 1
        // A unit count divisible by every overlap, so each entry's span comes out whole. For
        // overlaps 2 and 3 this is 6, and stepSize is 6 / 3 = 2.
        val pixels = lcm(columnItems.map { it.maxOverlap }.distinct())
        val stepSize = pixels / max
        val daySpanInMinutes = data.end - data.start

        val sortedItems = columnItems.sortedWith(EiTimetableWidgetValueLengthComparator()).reversed()

        // The horizontal slot of an overlapping entry is the number of entries before it in sorted
        // order that intersect it.
        fun trimAmount(index: Int, it: Value) =
            if (it.maxOverlap > 1) sortedItems.subList(
                0,
                index
            ).count { inner -> inner.end > it.start && inner.start < it.end } else 0

        // convert all our items to blocks, with a maximum overlap of max
        return sortedItems
            .mapIndexed { index: Int, it: Value ->
                Block(
                    it,
                    trimAmount(index, it) * stepSize,
                    pixels,
                    max * stepSize / it.maxOverlap,
                    (it.start - data.start) / daySpanInMinutes.toFloat(),
                    (it.end - it.start) / daySpanInMinutes.toFloat()
                )
            }
    }

    /**
     * Euclid's algorithm; gcd(12, 18) reaches gcd(6, 0) and returns 6.
     */
    private tailrec fun gcd(a: Int, b: Int): Int = if (b != 0) gcd(b, a % b) else a

    /**
     * lcm(4, 6) = 24 / 2 = 12.
     */
    private fun lcm(a: Int, b: Int): Int = a * b / gcd(a, b)

    /**
     * Folds the list pairwise from the right. The list here is never empty, because valuesToBlocks
     * returns early for an empty column.
     */
    private fun lcm(list: List<Int>): Int
            = list.reduceRight(::lcm)

    /**
     * Builds one label per slot in the left header and keeps each label's unscrolled top so the
     * labels can follow the vertical scroll.
     */
    private fun initVerticalAxis(a: Activity, items: List<Int>, height: Int, rootview: View) {
        var views = mutableListOf<Pair<Int, TextView>>()
        items.forEachIndexed { index: Int, value: Int ->
            val view = TextView(a)
            val hours = value / 60; //since both are ints, you get an int
            val minutes = value % 60;
            // For 12-hour output, (hours + 11) % 12 + 1 maps 0 to 12 am and 13:30 to 01:30 pm.
            view.text = if (AppController.is24HourFormat)
                String.format("%02d:%02d", hours, minutes)
            else {
                (if (hours < 12)
                    String.format("%02d:%02d am", (hours + 11) % 12 + 1, minutes)
                else
                    String.format("%02d:%02d pm", (hours + 11) % 12 + 1, minutes))
            }
            view.gravity = Gravity.CENTER
            view.setTypeface(null, Typeface.BOLD)

            if (index % 2 == 0) view.setBackgroundColor(blockColor.toInt())

            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                blockSizeInPixels(height)
            )
            params.leftMargin = 0
            params.topMargin = timeToHeightPixels(value, height)

            params.bottomMargin = -250

            val header = rootview.findViewById<RelativeLayout>(R.id.header_left)
            header.addView(view, params)

            // Saved tops are the reference points; the scroll listener subtracts the offset from
            // these values rather than from the current margins.
            views.add(Pair(params.topMargin, view))
        }

        val timeLine = rootview.findViewById<View>(R.id.timeline)
        updateTimeLine(timeLine, height, 0)
        // The left header is not inside the vertical scroll view, so each scroll moves the time
        // line and shifts every label up by the scroll offset y.
        rootview.findViewById<VScrollView>(R.id.scrollview)
            .onScrollWithFallback { _,y ->
                updateTimeLine(rootview.findViewById(R.id.timeline), height, y)
                views.forEach { (top,view) ->
                    val param = view.layoutParams as RelativeLayout.LayoutParams
                    param.topMargin = top - y
                    view.layoutParams = param
                    view.invalidate()
                }
            }
    }

    /**
     * Pixel height of one slot: with a height of 2400, a 720-minute day and 60-minute slots, this
     * is 2400 × 60 / 720 = 200.
     */
    private fun blockSizeInPixels(height: Int) =
        (height * (data.timeBlockSize / (data.end.toFloat() - data.start))).toInt()

    private fun timeToHeightPixels(value: Int, height: Int) = (timeToPercentage(value) * height).toInt()

    /**
     * Minute value as a fraction of the day: with start 480 and end 1200, 600 maps to 120 / 720 ≈
     * 0.167.
     */
    private fun timeToPercentage(value: Int) = (value - data.start.toFloat()) / (data.end - data.start)

    /**
     * Places the time line at data.linePosition, shifted up by the scroll offset, and hides it
     * once that position scrolls above the top or when the line is disabled.
     */
    private fun updateTimeLine(timeLine: View, height: Int, y: Int) {
        if (data.enableLine) {
            val params = timeLine.layoutParams as ConstraintLayout.LayoutParams
            val newPosition = timeToHeightPixels(data.linePosition, height) - y
            if (newPosition >= 0) {
                params.topMargin = newPosition
                timeLine.layoutParams = params
                timeLine.visibility = View.VISIBLE
            } else
                timeLine.visibility = View.GONE
        } else
            timeLine.visibility = View.GONE

    }

    /**
     * Places column titles side by side in the top header, each offset by one column width plus
     * margin per index so they match the columns' positions in day_holder.
     */
    private fun initHorizontalAxis(a: Activity, columns: List<Column>, itemWidth: Int, rootview: View) {
        var horizontalAxis = listOf<TextView>()
        columns.forEachIndexed { index, column ->
            val timeTextView = TextView(a)
            timeTextView.text = column.title
            timeTextView.setTypeface(null, Typeface.BOLD)
            timeTextView.gravity = Gravity.CENTER

            timeTextView.setOnClickListener {
                openLink(column.link)
            }

            val params = RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            params.leftMargin = (horizontalMargin + itemWidth) * index
            params.rightMargin = -250
            params.topMargin = 0
            val header = rootview.findViewById<RelativeLayout>(R.id.header_top)
            header.addView(timeTextView, params)
            horizontalAxis = horizontalAxis + timeTextView
        }
        // The top header sits outside the horizontal scroll view, so the title views are handed to
        // a scroller that is attached to it.
        rootview.findViewById<HorizontalScrollView>(R.id.scrollHorizontal)
            .onScrollWithFallback(EiTimetableWidgetHorizontalAxisScroller(horizontalAxis, itemWidth, this))
    }

    /**
     * Before API 23 there is no per-view scroll listener, so the fallback listens on the view
     * tree, which reports scroll changes anywhere in the tree, and reads this view's current
     * offsets.
     */
    private fun HorizontalScrollView.onScrollWithFallback(listener: (x: Int, y: Int) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setOnScrollChangeListener { _, x, y, _, _ ->
                listener(x, y)
            }
        } else {
            viewTreeObserver.addOnScrollChangedListener {
                listener(scrollX, scrollY)
            }
        }
    }

    /**
     * Same API split as the HorizontalScrollView version, for the vertical scroll view.
     */
    private fun ScrollView.onScrollWithFallback(fallback: (x: Int, y: Int) -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setOnScrollChangeListener { _, x, y, _, _ ->
                fallback(x, y)
            }
        } else {
            viewTreeObserver.addOnScrollChangedListener {
                fallback(scrollX, scrollY)
            }
        }
    }

    /**
     * Converts slot units to pixels. The widest col + span in the column sets the unit count; in
     * the example above this is 2, so A and B each take half of a 280 px column and C takes all of
     * it.
     */
    private fun createColumn(a: Activity, column: List<Block>, width: Int, height: Int, blockHolder: RelativeLayout) {
        val maxX = (column.map { it.span + it.col }).maxOrNull() ?: 1
        val unitWidth = (width.toDouble() / maxX.toDouble())
        column.forEach { block: Block ->
            val params = RelativeLayout.LayoutParams((unitWidth * block.span).toInt(), (block.height * height).toInt())

            params.leftMargin = (unitWidth * block.col).toInt()
            params.topMargin = (block.top * height).toInt()
            blockHolder.addView(createBlockView(a, block), params)
        }
    }


    /**
     * A white box with a 10 px strip in the entry's colour, or grey when it has none, above its
     * title. The title takes the remaining height and shrinks its text between 10 and 20 sp to
     * fit.
     */
    private fun createBlockView(a: Activity, block: Block): View {
        val box = LinearLayout(a)

        val color = block.content.backgroundColor ?: AppColor.grey()

        box.setBackgroundColor(Color.WHITE)
        box.orientation = LinearLayout.VERTICAL
        val topColor = View(a)
        topColor.setBackgroundColor(color.toInt())

        box.addView(topColor, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10))

        val time = AppCompatTextView(a)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            time, 10, 20, 1, TypedValue.COMPLEX_UNIT_SP
        )
        time.setTypeface(null, Typeface.BOLD)
        time.setBackgroundColor(color.quarterAlpha().toInt())
        time.text = block.content.title
        time.gravity = Gravity.CENTER
        time.ellipsize = TextUtils.TruncateAt.END
        time.setPadding(10, 10, 10, 10)

        box.addView(time, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        box.setOnClickListener { openLink(block.content.link) }
        return box
    }

    /**
     * After the base sizing, forces the container to the given height at full width.
     */
    override fun setRecyclerSize(
        width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)

        val container = view.findViewById<ConstraintLayout>(R.id.container)
        container
            .layoutParams = LinearLayout
            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }


    override fun viewResourceIdentifier() = R.layout.ei_time_table_widget

}
