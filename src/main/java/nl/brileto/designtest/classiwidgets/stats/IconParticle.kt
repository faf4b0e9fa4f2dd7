/*
 * Inflates the icon tile, which shows an icon, a title styled through ClassiStatsScrollWidget and
 * a tap handler that opens the particle's link.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsIconParticle
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

object IconParticle {

    fun getView(context: Context, stats: DataStructureClassiStatsIconParticle, widget: Widget): View {
        val view = context.inflate(R.layout.classi_stats_scroll_widget_icon)

        // With no iconColor, the widget's placeholder color is used, and this one value colors the
        // icon and, when highlighted, also the title.
        val iconColor = stats.iconColor ?: AppColor.placeholderColor(widget)

        view.findViewById<ImageHolder>(R.id.stats_amount_icon).apply {
            setIcon(stats.icon, 40, iconColor)
        }

        view.findViewById<TextView>(R.id.stats_amount_title).apply {
            // Null is passed when highlight is false, so the title gets no color from the icon
            // here.
            ClassiStatsScrollWidget.titleLineStyle(this, stats.title, if (stats.highlight) iconColor else null)
        }

        view.setOnClickListener {
            widget.openLink(stats.link)
        }

        return view
    }
}
