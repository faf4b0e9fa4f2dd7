/*
 * Builds a row of square, tappable tiles from the "icons" JSON array, one per entry. Entries are
 * parsed into Event values once, when the widget is constructed. The tiles are built only in
 * setRecyclerSize, because their size depends on the width passed in, so configureView is left
 * empty. Each tile shows a tinted icon or, failing that, an image, together with a title, and
 * opens its link when tapped.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class TopIconRowWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    data class Event(
        val backgroundColor: AppColor?,
        val textColor: AppColor?,
        val title: String,
        val icon: String,
        val link: Link,
        val image: String
    ) {
        companion object {
            /**
             * A missing "style" object leaves both colours null, and missing strings become empty,
             * so callers fall back to white text and the base colour.
             */
            fun fromJSON(jsonObject: JSONObject): Event {
                return Event(
                    jsonObject.optJSONObject("style")?.let { st -> st.optColor("background") },
                    jsonObject.optJSONObject("style")?.let { st -> st.optColor("text") },
                    jsonObject.getStringWithDefault("title", ""),
                    jsonObject.getStringWithDefault("icon", ""),
                    jsonObject.optLink("link"),
                    jsonObject.getStringWithDefault("image", "")
                )
            }
        }
    }

    /**
     * Parsed once here. The same list is reused each time the tiles are rebuilt.
     */
    private val events: List<Event> = obj.getJSONObjectArray("icons").map(Event::fromJSON)

    override fun configureView(view: View) {}

    override fun viewResourceIdentifier(): Int = R.layout.alm_top_icon_scroll_widget

    /**
     * This widget draws no default separator.
     */
    override fun separator_default(): Boolean {
        return false
    }

    override fun setRecyclerSize(width: Int, height: Int, before:List<Widget>, after:List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)

        val padding = view.context.convertDpToPixel(40f)
        // Three or fewer entries each take about a third of the inner width. With more entries
        // each takes 0.30, so about three and a third tiles fit across. For example, a width of
        // 1080 minus 105 px of padding gives 975 × 0.33334 = 325 px tiles.
        val cellWidth = if (events.count() <=3 ) 0.33334 else 0.30

        val innerwidth = (width - padding) * cellWidth

        // Clearing first means a repeated call rebuilds the tiles instead of appending duplicates.
        view.findViewById<LinearLayout>(R.id.courses).removeAllViews()
        events.forEach {
            val particle = view.context.inflate(R.layout.top_icon_particle)

            particle.findViewById<ImageHolder>(R.id.icon).square = true
            particle.findViewById<ImageHolder>(R.id.icon).setScaleType(ImageView.ScaleType.CENTER_CROP)
            // A non-blank icon takes priority. Otherwise the image is used, even when it is empty.
            if (it.icon.isNotBlank())
                particle.findViewById<ImageHolder>(R.id.icon).setIcon(
                    it.icon,
                    50,
                    it.textColor ?: AppColor.white()
                )
            else
                particle.findViewById<ImageHolder>(R.id.icon).setImage(it.image)

            particle.findViewById<TextView>(R.id.title).text = it.title
            // The title falls back to white, the same default as the icon tint.
            particle.findViewById<TextView>(R.id.title).setTextColor((it.textColor ?: AppColor.white()).toInt())

            // Click
            particle.setOnClickListener { _ -> openLink(it.link) }

            // Color
            particle.setRoundedBackground(
                it.backgroundColor ?: AppColor.baseColor(this),
                null,
                1,
                20f
            )

            // Size
            particle.findViewById<ImageHolder>(R.id.icon).layoutParams.let {
                // The icon is a square one third of the tile's side, so a 325 px tile gives a 108
                // px icon.
                it.width = innerwidth.toInt()/3
                it.height = innerwidth.toInt()/3
                particle.findViewById<ImageHolder>(R.id.icon).layoutParams = it
            }

            // The tile is a square innerwidth wide, with 10 dp margins on the left, top and bottom
            // and none on the right.
            particle.layoutParams = LinearLayout.LayoutParams(innerwidth.toInt(),innerwidth.toInt()).apply { leftMargin=view.context.convertDpToPixel(10f);rightMargin=view.context.convertDpToPixel(0f);topMargin=view.context.convertDpToPixel(10f);bottomMargin=view.context.convertDpToPixel(10f) }
            view.findViewById<LinearLayout>(R.id.courses).addView(particle)
        }
    }


}
