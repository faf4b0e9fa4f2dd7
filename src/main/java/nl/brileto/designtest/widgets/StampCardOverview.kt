/*
 * Builds a grid of stamp tiles from the JSON "items" array. Each tile shows a day and a month and
 * opens its own link on tap. The nested Stamps class parses one item, and the outer colour fields
 * are the fallback used when an item lacks its own pair. configureView inflates the tiles, colours
 * them by position and content, and adds them in horizontal rows.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class StampCardOverview(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    data class Stamps(val obj: JSONObject) {
        val background_color = obj.optColor("background_color");
        val background_color_shadow = obj.optColor("background_color_shadow");
        /**
         * A JSON null gives an empty string, which the colour choice and the minus sign in
         * configureView treat as no month.
         */
        val month: String = if (obj.isNull("month")) "" else obj.getStringWithDefault("month", "");
        val day: String = if (obj.isNull("day")) "" else obj.getStringWithDefault("day", "");
        val link: Link = obj.optLink("link");
    }

    val items = obj.getJSONObjectArray("items").map(::Stamps);
    /**
     * The default highlight and highlight_shadow are the same colour, and so are the two lowlight
     * defaults, so tiles alternate visibly only when the JSON supplies different shadows.
     */
    val highlight = this.obj.optColor("highlight", AppColor("#fad1a9"));
    val lowlight = this.obj.optColor("lowlight", AppColor("#fce9d4"));
    val highlight_shadow = this.obj.optColor("highlight_shadow", AppColor("#fad1a9"));
    val lowlight_shadow = this.obj.optColor("lowlight_shadow", AppColor("#fce9d4"));

    override fun viewResourceIdentifier(): Int { return R.layout.stamp_card_overview; }

    override fun configureView(view: View) {
        val stampOverviewLayout = view.findViewById<LinearLayout>(R.id.stamp_overview);

        // Clearing first stops a repeated configureView from adding a second copy of every row.
        stampOverviewLayout.removeAllViews();

        var views = ArrayList<View>();

        for ((i, stamp) in items.withIndex()) {
            val stampView = LayoutInflater.from(view.context).inflate(R.layout.stamp_card_overview_element, null);

            val link = stamp.link;
            // A stamp's own pair is used only when both colours are set. Otherwise a tile with a
            // day or a month uses the highlight pair, and a tile with neither uses lowlight. Even
            // indexes take the plain colour and odd ones the shadow, so index 3 with day "12" and
            // no own colours gets highlight_shadow.
            val color = if (stamp.background_color != null && stamp.background_color_shadow != null) {
                if (i % 2 == 0) stamp.background_color else stamp.background_color_shadow;
            } else {
                if (stamp.day.isEmpty()) {
                    if (stamp.month.isEmpty()) {
                        if (i % 2 == 0) lowlight else lowlight_shadow;
                    } else {
                        if (i % 2 == 0) highlight else highlight_shadow;
                    }
                } else {
                    if (i % 2 == 0) highlight else highlight_shadow;
                }
            }

            // The minus sign shows unless both day and month contain visible text.
            stampView.findViewById<View>(R.id.minsign).visibility = if (stamp.day.isNotBlank() && stamp.month.isNotBlank()) View.GONE else View.VISIBLE;

            stampView.findViewById<TextView>(R.id.day).text = stamp.day;
            stampView.findViewById<TextView>(R.id.day).setTextColor(Color.WHITE);
            stampView.findViewById<TextView>(R.id.month).text = stamp.month;
            stampView.findViewById<TextView>(R.id.month).setTextColor(Color.WHITE);

            stampView.setBackgroundColor(color.toInt());
            stampView.setOnClickListener {
                openLink(link);
            }

            // Zero width with weight 1, in a row whose weightSum is 5, makes each tile a fifth of
            // the row, so a last row of two tiles fills two fifths.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1f;
            stampView.layoutParams = params;


            views.add(stampView);
        }

        // Lay the stamps out in rows of five
        val grouped = views.withIndex().groupBy {
            it.index / 5;
        };

        // groupBy keeps its keys in first-seen order, so 12 tiles become rows of 5, 5 and 2 in
        // item order.
        for (rowView in grouped.values) {
            val linearLayout = LinearLayout(activity);
            linearLayout.weightSum = 5f;
            linearLayout.orientation = LinearLayout.HORIZONTAL;
            for (item in rowView) {
                linearLayout.addView(item.value);
            }

            stampOverviewLayout.addView(linearLayout);
        }
    }
}
