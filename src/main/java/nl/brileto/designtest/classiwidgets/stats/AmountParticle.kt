/*
 * Inflates the amount tile of the stats scroll widget, fills in the amount, a styled title and a
 * total, and opens the particle's link on tap.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsAmountParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

object AmountParticle {

    fun getView(context: Context, stats: DataStructureClassiStatsAmountParticle, widget: Widget): View {
        val view = context.inflate(R.layout.classi_stats_scroll_widget_amount)

        view.findViewById<TextView>(R.id.stats_amount_amount).apply {
            text = stats.amount.toString()
        }

        view.findViewById<TextView>(R.id.stats_amount_title).apply {
            ClassiStatsScrollWidget.titleLineStyle(this, stats.title)
        }

        view.findViewById<TextView>(R.id.stats_amount_total).apply {
            // When totalIsUnlimited is set, the total value is ignored and a fixed symbol is
            // shown; otherwise amount 3 with total 10 shows 3 and 10.
            text = if (stats.totalIsUnlimited) "\u221e" else stats.total.toString()
        }

        // The listener sits on the whole inflated tile, so a tap anywhere on it passes stats.link
        // to widget.openLink.
        view.setOnClickListener {
            widget.openLink(stats.link)
        }

        return view
    }
}
