/*
 * Holds optional styling values for a widget; every field defaults to null, so a style sets only
 * what it names.
 */
package nl.brileto.designtest.utilities

data class WidgetStyle(
    val text_color: AppColor? = null,
    val background_color: AppColor? = null,
    val font_size: Int? = null,
    val max_lines: Int? = null,
    val font_appearance: Int? = null,
    val text_alignment: Int? = null,
    val top_margin: Int? = null,
    val bottom_margin: Int? = null,
    val display_wrap: Boolean? = null,
)
