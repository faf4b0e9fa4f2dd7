/*
 * Inflates the currency tile: it splits an amount held in hundredths into whole units and a
 * two-digit fraction, then adds a currency symbol and a styled title.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import java.text.DecimalFormatSymbols
import java.util.Currency

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsCurrencyParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

object CurrencyParticle {

    fun getView(context: Context, stats: DataStructureClassiStatsCurrencyParticle, widget: Widget): View {
        // The separator comes from the default locale, so 1234 shows as 12 followed by .34 or ,34,
        // depending on the device settings.
        val decimalSeparator = DecimalFormatSymbols().decimalSeparator
        val view = context.inflate(R.layout.classi_stats_scroll_widget_currency)

        view.findViewById<TextView>(R.id.stats_amount_amount).apply {
            text = (stats.amount / 100).toString()
        }

        view.findViewById<TextView>(R.id.stats_amount_cents).apply {
            // %02d pads the remainder, so 1205 shows 05 after the separator rather than 5.
            text = String.format("%s%02d", decimalSeparator, stats.amount % 100)
        }

        view.findViewById<TextView>(R.id.stats_amount_title).apply {
            ClassiStatsScrollWidget.titleLineStyle(this, stats.title)
        }

        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217,
        // and the raw currency string is then shown unchanged; a valid code's symbol depends on
        // the default locale.
        val currencyString = try {
            Currency.getInstance(stats.currency).symbol
        } catch (exception: IllegalArgumentException) {
            stats.currency
        }

        view.findViewById<TextView>(R.id.stats_amount_currency).apply {
            text = currencyString
        }

        view.setOnClickListener {
            widget.openLink(stats.link)
        }

        return view
    }
}
