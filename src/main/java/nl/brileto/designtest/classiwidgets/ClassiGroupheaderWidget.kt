/*
 * Renders a group header from a JSON object that is parsed once into a data structure.
 * configureView copies the title, the show-more text and their styles onto the layout named by
 * viewResourceIdentifier. Badges become small text circle buttons, each followed by a 10x10
 * spacer, and go into either the left or the center container. Tapping the whole view opens the
 * show-more link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiGroupheaderWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiGroupheaderWidget(val obj: JSONObject, parent: Node): Widget(obj, parent) {

    /**
     * Parsed once at construction, so every configureView call reads from this same instance.
     */
    val data = DataStructureClassiGroupheaderWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_groupheader_widget
    }

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.show_more_text).text = data.showMoreText
        // Whatever bottom margin the style carries is replaced by 10 for the show-more text.
        view.findViewById<TextView>(R.id.show_more_text).setWidgetStyle(data.showMoreText_style(this).copy(bottom_margin = 10))

        // Each badge becomes a circle button with outer size 18. A missing background color falls
        // back to the highlight color, and a missing text color falls back to white.
        this.data.badges.map({CircleButton(view.context, null).apply { outer_size = 18f; setSettings(CircleButton.SettingsText(title = it.title, background = it.backgroundColor ?: AppColor.highlightColor(this@ClassiGroupheaderWidget), text_color = it.textColor ?: AppColor.white())) } }).let({ buttons ->
            // put a 10x10 spacer after every button
            buttons.zip(buttons.map { View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10) } }).flatMap { listOf(it.first, it.second) }
        }).let({ viewlist ->
            if (data.showMoreLink.isDefined()) {
                // Only the ripple depends on a defined link; the preload and the click listener
                // below are set either way.
                view.setRipple(this@ClassiGroupheaderWidget)
            }
            preloadLink(data.showMoreLink)
            view.setOnClickListener { openLink(data.showMoreLink)  }


            // Both containers start hidden and empty, so running configureView again on the same
            // view neither stacks old badges nor leaves an unused container visible.
            view.findViewById<LinearLayout>(R.id.left_widgets).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.center_widgets).visibility = View.GONE


            view.findViewById<LinearLayout>(R.id.left_widgets).removeAllViews()
            view.findViewById<LinearLayout>(R.id.center_widgets).removeAllViews()


            if ( this.data.badges.count() > 0 ) {
                // Any position other than "left" puts the badges in the center container. For
                // example, two badges add four views: badge, spacer, badge, spacer.
                if (data.badgePosition == "left") {
                    viewlist.forEach { view.findViewById<LinearLayout>(R.id.left_widgets).addView(it) }
                    view.findViewById<LinearLayout>(R.id.left_widgets).visibility = View.VISIBLE
                } else {
                    viewlist.forEach { view.findViewById<LinearLayout>(R.id.center_widgets).addView(it) }
                    view.findViewById<LinearLayout>(R.id.center_widgets).visibility = View.VISIBLE
                }
            }
        })
    }

}
