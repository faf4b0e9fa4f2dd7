/*
 * Reads login style values from string resources once, when the object is built, and parses each
 * color string with Color.parseColor. A value that parseColor rejects throws during construction.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.graphics.Color
import nl.brileto.designtest.R

/**
 * The context is used only while the object is built and is not kept.
 */
class LoginColorObject(context: Context) {

    val buttonTextColor : Int = Color.parseColor(context.getString(R.string.style_button_text_color))
    val buttonBackgroundColor = Color.parseColor(context.getString(R.string.style_button_background_color))
    val buttonAlternativeTextColor = Color.parseColor(context.getString(R.string.style_button_alternative_text_color))
    val footerTextColor = Color.parseColor(context.getString(R.string.style_footer_text_color))
    val headerTextColor = Color.parseColor(context.getString(R.string.style_header_text_color))
    val placeholderTextColor = Color.parseColor(context.getString(R.string.style_placeholder_text_color))
    val inputTextColor = Color.parseColor(context.getString(R.string.style_input_text_color))
    val forgotPasswordTextTolor = Color.parseColor(context.getString(R.string.style_forgot_password_text_color))
    /**
     * True only when the resource string is exactly "on"; any other value gives false.
     */
    val hasWhiteStatusbar = context.getString(R.string.style_has_white_statusbar)=="on"


    /**
     * These four read the general style palette resources, using the same parsing as the
     * login-specific colors above.
     */
    val base = Color.parseColor(context.getString(R.string.style_base))
    val contrast = Color.parseColor(context.getString(R.string.style_contrast))
    val textColor = Color.parseColor(context.getString(R.string.style_text_color))
    val highlight = Color.parseColor(context.getString(R.string.style_highlight))

}
