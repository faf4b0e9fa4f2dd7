/*
 * Kotlin extension functions on TextView that fill in text and style it. They format values,
 * render Markdown or HTML with links routed back to a Widget, and wire text-change callbacks. They
 * also apply a WidgetStyle and build button backgrounds. Each function changes only the receiver
 * view and the listeners it attaches, and the functions do not depend on each other.
 * setValueTextHolder picks a display format from format_type. setWidgetStyle applies only the
 * style fields that are non-null.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextWatcher
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.linkify.LinkifyPlugin

import java.text.NumberFormat
import java.util.Currency

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.CustomLinkMovementMethod
import nl.brileto.designtest.support.TouchTextView
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

fun TextView.setValueTextHolder(value: String, format_type: String, format_name: String, keyboard_type: String, text_color : AppColor) {
    setTextColor(Color.RED)
    // format_type is matched without regard to case. keyboard_type is compared exactly.
    if (format_type.lowercase() == "percentage") {
        text = "$value%"
        setTextColor(text_color.toInt())
    } else if (format_type.lowercase() == "currency") {
        try {
            // Currency.getInstance throws for an unknown code. A value that cannot be parsed
            // throws too. Either failure lands in the catch, which shows the raw value.
            val myCurrency = Currency.getInstance(format_name);
            // A decimal comma is accepted. For example "12,5" with "EUR" parses to 12.5 and is
            // formatted in the default locale's currency style.
            val myCompleteNumber: Double = value.replace(",", ".").toDouble();
            val myFmt: NumberFormat  = NumberFormat.getCurrencyInstance();
            myFmt.setCurrency(myCurrency);
            text = myFmt.format(myCompleteNumber);
            setTextColor(text_color.toInt());
        } catch (t: Exception) {
            text = value
            setTextColor(text_color.toInt())
        }
    } else {
        if (value.isNotBlank()) {
            text = if (keyboard_type == "password") {
                // Masks each character with a bullet, so "abc" shows as three bullets.
                value.replace(Regex("."), "\u2022")
            } else {
                value
            }
            setTextColor(text_color.toInt())
        } else {
            // Blank values show a placeholder in the text colour lightened by 50.
            text = "---"
            setTextColor(text_color.lighten(50).toInt());
        }
    }
}

fun TextView.applyButtonStyle(foregroundColor: Int, backgroundColor: Int) {
    // Keeps the background's RGB bits, then adds the alpha byte after it has been divided by two
    // and masked. For example alpha 0x40 gives 0x20, a more transparent pressed colour.
    val colorPressed = ((backgroundColor and 0x00FFFFFF) + (((backgroundColor and 0x00FFFFFF.inv()) / 2) and 0x00FFFFFF.inv()))
    setTextColor(foregroundColor)
    val bg = StateListDrawable()
    // StateListDrawable uses the first state that matches, so the pressed state is listed before
    // the not-selected one.
    bg.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(colorPressed))
    bg.addState(intArrayOf(-android.R.attr.state_selected), ColorDrawable(backgroundColor))
    background = bg
}

fun TextView.applyButtonIcon(name: String, color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(IconFactory.getDrawable(context, name, 30, AppColor(color)), null, null, null)
    }
}

fun TextView.setMarkdown(markdown: String, widget: Widget, context: Context) {
    // A new Markwon instance is built on every call. LinkifyPlugin turns bare URLs into links,
    // which take the widget's link colour.
    val markwon: Markwon = Markwon.builder(context)
        .usePlugin(LinkifyPlugin.create())
        .usePlugin(object : AbstractMarkwonPlugin() {
            override fun configureTheme(builder: MarkwonTheme.Builder) {
                builder.linkColor(AppColor.linkColor(widget).toInt()).headingBreakHeight(0)
            }
        }).build()
    // Backticks are escaped so Markdown does not read them as code spans.
    markwon.setMarkdown(this, markdown.replace("`", "\\`"))
}

fun TextView.setHtml(html: String, widget : Widget) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // On API N and newer, FROM_HTML_MODE_COMPACT separates block elements with single line
        // breaks.
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT))
    } else {
        setText(Html.fromHtml(html))
    }
    CustomLinkMovementMethod().let {
        it.setOnLinkClick(object : CustomLinkMovementMethod.OnLinkClick {
            override fun onClick(callback: String): Boolean {
                // The clicked link string is turned into a Link and opened by the widget.
                // Returning true marks the click as handled.
                widget.openLink(Link.applyString(callback))
                return true
            }
        })
        movementMethod = (it)
    }
}

fun TextView.setTextOrHide(text: String) {
    if (text.isNotBlank()) {
        setText(text)
        visibility = View.VISIBLE
    } else {
        // Blank text leaves the previous text in place and only hides the view.
        visibility = View.GONE
    }
}

fun TextView.setOnAfterTextChanged(call: (Editable) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // A null Editable skips the callback.
            s?.let(call)
        }

    })
}

fun TextView.setOnTextChanged(call: (CharSequence?, Int, Int, Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Passes the arguments straight through, and the callback gets them with the same
            // meaning as TextWatcher.onTextChanged.
            call(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable?) {

        }

    })
}

/**
 * is_link_text has a default but comes before linkColor, so callers must pass linkColor by name to
 * leave it out.
 */
fun TextView.createLinkableText(text : String, is_link_text: Boolean = true, linkColor: AppColor) {
    if (is_link_text) {
        val spannableString = SpannableString(text)
        this.autoLinkMask = if (is_link_text) Linkify.ALL else 0
        // TouchTextView handles touches on the spannable text. Linkify.ALL marks web, email, phone
        // and map addresses.
        this.setOnTouchListener(TouchTextView(spannableString))
        this.setLinkTextColor(linkColor.toInt())
        this.text = (spannableString)
    } else {
        this.text = (text)
    }
}

fun TextView.setWidgetStyle(style: WidgetStyle) {
    if (style.background_color != null) {
        setAppColor(style.background_color)
    }
    if (style.text_color != null) {
        setAppTextColor(style.text_color)
    }
    if (style.font_appearance != null) {
        // Any non-null font_appearance resets the typeface to the normal style, whatever its
        // value.
        setTypeface(null, Typeface.NORMAL)
    }
    if (style.max_lines != null) {
        setMaxLines(style.max_lines)
    }
    if (style.font_size != null) {
        setTextSize(style.font_size.toFloat())
    }
    if (style.text_alignment != null) {
        setGravity(style.text_alignment)
    }
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
        style.top_margin?.let { lp.topMargin = context.convertDpToPixel(it.toFloat()) }
        // Margins are given in dp and converted to pixels. They change only when the layout params
        // are MarginLayoutParams.
        style.bottom_margin?.let { lp.bottomMargin = context.convertDpToPixel(it.toFloat()) }
    }
    // When display_wrap is true the text wraps onto several lines. When it is false the text stays
    // on one line.
    style.display_wrap?.let { isSingleLine = !it }
}
