/*
 * Reformats text typed into a field as a percentage, as a currency amount, or leaves it unchanged,
 * and returns display text together with a plain value to submit. parseValue picks the formatter
 * by type. Both formatters strip everything but digits, '+', ',' and '.', and they report a
 * trailing separator separately because the number formatters drop it.
 */
package nl.brileto.designtest.utilities

import java.math.RoundingMode
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.util.Currency
import java.util.Locale
import nl.brileto.designtest.extensions.saveTransformToDouble

class TextTypeFormatters {

    /**
     * formatted_string is what to show, postfix_sign is a trailing ',' or '.', and submitValue is
     * the plain number; parseValue's fallback leaves both flags false.
     */
    data class ReturnUpdate(val formatted_string: String, val postfix_sign: String = "", val should_selectAll: Boolean = false, val shouldChangeSelection: Boolean = false, val submitValue: String)

    /**
     * Parse the input to a percentage string
     */
    fun parsePercentage(chars: CharSequence): ReturnUpdate {
        val removeNonDigits = Regex("[^\\d+,.]")
        val formatCurrentLocale = NumberFormat.getInstance().apply {
            isGroupingUsed = false
            maximumFractionDigits = 6
        }

        // keep only digits, signs and separators, then format with up to 6 decimals
        // followed by the percent sign
        val output_number = removeNonDigits.replace(chars, "").trim()
        /**
         * Blank input gives an empty display rather than a bare '%'.
         */
        val output = if (output_number.isNotBlank()) {
            "${formatCurrentLocale.format(output_number.saveTransformToDouble(0.0))}%"
        } else {
            ""
        }
        /**
         * E.g. input '12.' ends in '.', so postfix_sign is '.'; NumberFormat never ends its output
         * with a bare separator.
         */
        val postfix_sign = (output_number.lastOrNull()?.let { if (it == '.' || it == ',') {
            it.toString()
        } else null } ?: "")

        return ReturnUpdate(output, postfix_sign, false, true, output_number.saveTransformToDouble(0.0).toString())
    }


    /**
     * Parse the input to a proper currency string
     *
     */
    fun parseCurrency(formatName: String, chars: CharSequence): ReturnUpdate {
        val decimal_separator = DecimalFormatSymbols().decimalSeparator

        // formatName must be an ISO 4217 code; an unknown one makes Currency.getInstance throw,
        // and that propagates to the caller.
        val c = Currency.getInstance(formatName)
        val format_output_currency = NumberFormat.getCurrencyInstance().apply {
            currency = c
            isGroupingUsed = false
            roundingMode = RoundingMode.DOWN
        }
        val format_input = NumberFormat.getInstance().apply {
            isGroupingUsed = false
            roundingMode = RoundingMode.DOWN
        }
        // Locale.US gives submitValue '.' as separator, capped at the currency's fraction digits
        // and cut, not rounded, e.g. 1.239 in euros gives 1.23.
        val format_output_value = NumberFormat.getInstance(Locale.US).apply {
            isGroupingUsed = false
            roundingMode = RoundingMode.DOWN
        }.also {
            it.maximumFractionDigits = format_output_currency.maximumFractionDigits
        }

        // remove everything except digits, signs and separators
        val remove_non_digits = "[^\\d+,.]".toRegex()
        val working_value = remove_non_digits.replace(chars.toString(), "").trim()

        // use the decimal separator of the current locale
        val comma_added_working_value = if (decimal_separator == '.') {
            working_value.replace(",", ".")
        } else {
            working_value.replace(".", ",")
        }

        // Counts the digits after the last separator: '12.5' gives 1, '12.50' gives 2, and '12.'
        // has no match and gives 0. Capped at 2 below, so the shown amount keeps the decimals
        // typed so far.
        val get_number_of_thrailing_digits = "[,. \\d]+[,.]([\\d]+)".toRegex()
        val flexible_min = get_number_of_thrailing_digits.matchEntire(comma_added_working_value)?.let {
            if (it.groups[1] != null) {
                it.groups[1]?.value?.length ?: 0
            } else 0
        } ?: 0
        format_output_currency.minimumFractionDigits = Math.min(flexible_min, 2)

        // try to parse the number
        var formatted_currency_version: String
        var formatted_value_version: String
        var should_selectAll: Boolean
        try {
            // parse reads the longest leading number and throws ParseException only when none is
            // found, e.g. for a blank string.
            val parsed_dec = format_input.parse(comma_added_working_value)
            should_selectAll = (comma_added_working_value == "0") || (comma_added_working_value.isBlank())
            formatted_value_version = format_output_value.format(parsed_dec)
            formatted_currency_version = format_output_currency.format(parsed_dec)
        } catch (e: ParseException) {
            val number_as_double = comma_added_working_value.saveTransformToDouble(0.0)
            should_selectAll = (comma_added_working_value == "0") || (working_value.isBlank())
            formatted_value_version = number_as_double.toString()
            formatted_currency_version = format_output_currency.format(number_as_double)
        }

        val postfix_sign = (comma_added_working_value.lastOrNull()?.let { if (it == '.' || it == ',') {
            it.toString()
        } else null } ?: "")

        return ReturnUpdate(formatted_currency_version, postfix_sign, should_selectAll, true, formatted_value_version)
    }

    /**
     * Parse different things to the proper input
     */
    fun parseValue(formatType: String, newTextContents: CharSequence, formatName: String): ReturnUpdate {
        // Matching ignores case, so 'Currency' works; any other type returns the text unchanged,
        // with no postfix and no selection change.
        return when (formatType.toLowerCase()) {
            "percentage" -> {
                parsePercentage(newTextContents)
            }
            "currency" -> {
                parseCurrency(formatName, newTextContents)
            }
            else -> {
                // just the input as is, without any logic
                ReturnUpdate(newTextContents.toString(), submitValue = "${newTextContents}")
            }
        }
    }

}
