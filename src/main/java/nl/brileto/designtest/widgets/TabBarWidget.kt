/*
 * Renders a row of equal tabs from the JSON "buttons" array, each with a name, an icon and a link.
 * configureView rebuilds the tab views and their click handling, and then updateTabColors colours
 * and opens tabs based on currentTabIndex. A fixed bar instead marks only its middle.
 * currentTabIndex is not reset on rebuild, so the chosen tab stays marked.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.PointyTab
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class TabBarWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    class Button(obj: JSONObject) {
        val name = obj.getStringWithDefault("name", "???");
        val link = obj.optLink("link");
        val icon = obj.optIcon("icon", "md-android");
    }

    val buttons = obj.getJSONObjectArray("buttons").map(::Button);
    val fixed = obj.optBoolean("fixed", false);
    /**
     * This list is kept in the same order as buttons, so one index names the same tab in both.
     */
    var buttonViews = mutableListOf<PointyTab>();

    var currentTabIndex = 0;

    override fun viewResourceIdentifier(): Int { return R.layout.tab_bar_widget; }

    override fun configureView(view: View) {
        val linearLayout = view as LinearLayout;

        linearLayout.removeAllViews();
        buttonViews.clear();

        for ((i, button) in buttons.withIndex()) {
            preloadLink(button.link);

            val tab = (activity!!.inflate(R.layout.button_row_widget_tab) as PointyTab);
            tab.findViewById<TextView>(R.id.text_field).text = button.name;
            tab.findViewById<ImageHolder>(R.id.icon).setIcon(button.icon, 24, colorWithName(Node.Colors.ForegroundColor).toInt());
            tab.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tab.setBackgroundColor(Color.TRANSPARENT);
            // With a single button no listener is set, so tapping that tab does nothing.
            if (buttons.size > 1) {
                tab.setOnClickListener {
                    // A fixed bar never moves the selection, but a tap still opens the link.
                    if (!fixed) {
                        currentTabIndex = i;
                        updateTabColors();
                    }

                    openLink(button.link);
                }
            }

            buttonViews.add(tab);
            linearLayout.addView(tab);
        }

        updateTabColors();
    }

    fun updateTabColors() {
        for ((i, tab) in buttonViews.withIndex()) {
            // The selected tab is drawn lighter and open, and the others are drawn closed. In a
            // fixed bar every tab is closed here before the middle is handled below.
            if (i == currentTabIndex && !fixed) {
                tab.setColor(AppColor.contrastColor(this).lighten(80));
                tab.setOpen(true);
            } else {
                tab.setColor(AppColor.contrastColor(this));
                tab.setOpen(false);
            }


            tab.invalidate();
            tab.findViewById<TextView>(R.id.text_field).setTextColor(AppColor.white().toInt());
        }

        // A fixed bar points from its middle: two centre tabs share the point, or the single centre tab opens
        if (fixed && buttonViews.isNotEmpty()) {
            // With 4 tabs, half is 2.0 and whole, so tabs 1 and 2 share the point. With 3 tabs,
            // half is 1.5, so tab 1 opens. With 1 tab, half is 0.5 and rounds to 1, so tab 0
            // opens.
            val half = buttonViews.size / 2.0;
            if (half == Math.round(half).toDouble()) {
                buttonViews[half.toInt() - 1].sharePoint(true);
                buttonViews[half.toInt()].sharePoint(false);
            } else {
                buttonViews[half.toInt()].setOpen(true);
            }
        }
    }
}
