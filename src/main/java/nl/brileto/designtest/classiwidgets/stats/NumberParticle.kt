/*
 * Inflates the number tile, showing stats.number as text under a title styled by
 * ClassiStatsScrollWidget.titleLineStyle, and passes stats.link to widget.openLink on tap.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsNumberParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

object NumberParticle {

    fun getView(context: Context, stats: DataStructureClassiStatsNumberParticle, widget: Widget): View {
        val view = context.inflate(R.layout.classi_stats_scroll_widget_number)

        view.findViewById<TextView>(R.id.stats_number).apply {
            // The value's toString is used as is, with no locale formatting or digit grouping
            // applied.
            text = stats.number.toString()
        }

        view.findViewById<TextView>(R.id.stats_amount_title).apply {
            ClassiStatsScrollWidget.titleLineStyle(this, stats.title)
        }

        view.setOnClickListener {
            widget.openLink(stats.link)
        }

        return view
    }
}
