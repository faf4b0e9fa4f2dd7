/*
 * Reads a node's color settings from the JSON "style" object into a map, then resolves any named
 * color by checking this node, then its ancestors through the parent link, then a fallback. Most
 * colors fall back to defaultColors, but several have their own fallback in colorWithName, and
 * LinkColor is always derived from contrast checks. The header text color follows the same upward
 * lookup through the "inverted_header" flag. Subclasses can override formData.
 */
package nl.brileto.designtest.structure

import java.util.EnumMap

import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONException
import org.json.JSONObject

open class Node(obj: JSONObject, parent: Node?) {

    /**
     * Three states: null when the style or its "inverted_header" value is missing or empty, so
     * headerTextColor asks the parent. True only for exactly "1", and any other non-empty value
     * gives false.
     */
    private val invertedHeaderTextColor: Boolean?
    internal var parent: Node? = parent
    /**
     * Holds only colors that this node's style sets itself. Inherited and default colors are
     * worked out on each lookup and are never stored here.
     */
    var colors: MutableMap<Colors, AppColor> = EnumMap(Colors::class.java)

    init {
        val invertedHeader = obj.optJSONObject("style")?.optString("inverted_header")
        invertedHeaderTextColor = invertedHeader?.takeIf { it.isNotEmpty() }?.let { it == "1" }

        // Maps style keys to color slots. LinkColor has no key, so it is never read from the
        // style.
        val baseStyles = hashMapOf(
                "base" to Colors.BaseColor,
                "contrast" to Colors.ContrastColor,
                "highlight" to Colors.HighlightColor,
                "text_color" to Colors.TextColor,
                "background" to Colors.BackgroundColor,
                "tab_low_light" to Colors.DeselectedTabForegroundColor,
                "tab_high_light_back" to Colors.SelectedTabBackgroundColor,
                "separator_color" to Colors.SeparatorColor,
                "foreground_color" to Colors.ForegroundColor,
                "inverted_text_color" to Colors.InvertedTextColor,
                "lowlight_color" to Colors.LowlightColor,
                "header_text_color" to Colors.HeaderTextColor,
                "header_background_color" to Colors.HeaderBackgroundColor,
                "top_bar_color" to Colors.TopBarColor,
                "top_bar_text_color" to Colors.TopBarTextColor,
                "tab_high_icon" to Colors.SelectedIconColor,
                "tab_low_icon" to Colors.DeselectedIconColor,
                "branded_background" to Colors.BrandBackgroundColor,
                "placeholder" to Colors.PlaceholderColor,
                "subtitle" to Colors.SubTitleColor
        )
        val styleObj = obj.optJSONObject("style")
        styleObj?.let {
            // Keys that are absent or JSON null are skipped, which leaves the slot unset so
            // lookups fall through to the parent.
            baseStyles.keys.filter { styleObj.has(it) && !styleObj.isNull(it) }.forEach {
                // A JSONException for one key is logged and the loop goes on, so one bad value
                // does not drop the other colors.
                try {
                    // A color is either a plain color string or a JSON description (e.g. a gradient)
                    when (val custColor = styleObj.get(it)) {
                        is String -> colors[baseStyles[it]!!] = AppColor(custColor)
                        is JSONObject -> colors[baseStyles[it]!!] = AppColor(custColor)
                        else -> AlmaLog.e(Exception("Unknown color type '$it'!!"))
                    }
                } catch (e: JSONException) {
                    AlmaLog.e(e)
                }

            }
        }
    }

    /**
     * Returns this node first, then each ancestor up to the root. For example, for root R, child C
     * and grandchild G, G.findParents() is [G, C, R].
     */
    fun findParents(): List<Node> = listOf(this) + (parent?.findParents() ?: listOf())


    /**
     * True gives black and false gives white. When unset, it defers to the parent, and a root with
     * no setting gives white.
     */
    fun headerTextColor(): AppColor {
        return when (invertedHeaderTextColor) {
            true -> AppColor.black()
            false -> AppColor.white()
            else -> parent?.headerTextColor() ?: AppColor.white()
        }
    }

    companion object {

        /**
         * Fallback for colors that no node in the chain sets, reached through the generic branch
         * of colorWithName. Enum values without a case here, such as TopBarColor, get the
         * catch-all color.
         */
        fun defaultColors(style: Colors): AppColor {
            return when (style) {
                Colors.BaseColor -> AppColor("#dddddd")
                Colors.HighlightColor -> AppColor("#6b6b6b")
                Colors.BackgroundColor -> AppColor("#ffffff")
                Colors.TextColor -> AppColor("#333333")
                Colors.InvertedTextColor -> AppColor("#ffffff")
                Colors.ContrastColor -> AppColor("#969696")
                Colors.SeparatorColor -> AppColor("#bcbcbc")

                Colors.DeselectedTabForegroundColor -> AppColor("#969696")
                Colors.SelectedTabBackgroundColor -> AppColor("#000000")
                Colors.ForegroundColor -> AppColor("#ffffff")
                Colors.LowlightColor -> AppColor("#bbbbbb")

                Colors.HeaderBackgroundColor -> AppColor("#ffffff")
                Colors.HeaderTextColor -> AppColor("#000000")
                Colors.SelectedIconColor -> AppColor("#ffffff")
                Colors.DeselectedIconColor -> AppColor("#000000")
                Colors.PlaceholderColor -> AppColor("#aaaaaa")
                Colors.SubTitleColor -> AppColor("#555555")

                // This default is a JSON gradient description rather than a plain color string, so
                // it uses the JSONObject form of AppColor.
                Colors.BrandBackgroundColor -> AppColor(JSONObject("{\"colors\":[{\"color\":\"#fd8c00\",\"percentage\":0.1},{\"color\":\"#f83700\",\"percentage\":0.8}],\"type\":\"horizontal-gradient\"}"))

                else -> AppColor("#ff8888")
            }
        }
    }

    /**
     * For the special-cased colors, the fallback comes from the node where the lookup ends. With
     * chain N→P and no TopBarColor set anywhere, P.colorWithNameNullable returns null and N's
     * BaseColor is used. With N→P→R, P calls R.colorWithName, so R's BaseColor is used instead.
     */
    fun colorWithName(stylename: Colors): AppColor {
        return when (stylename) {
            Colors.TopBarColor -> colors[stylename]
                    ?: parent?.colorWithNameNullable(stylename)
                    ?: colorWithName(Colors.BaseColor)
            Colors.TopBarTextColor -> colors[stylename]
                    ?: parent?.colorWithNameNullable(stylename)
                    ?: AppColor.white()
            Colors.HeaderBackgroundColor -> colors[stylename]
                    ?: parent?.colorWithNameNullable(stylename)
                    ?: AppColor.transparent()

            Colors.HeaderTextColor -> colors[stylename]
                    ?: parent?.colorWithNameNullable(stylename)
                    ?: colorWithName(Colors.TextColor)

            Colors.SelectedIconColor -> colors[stylename]
                    ?: parent?.colorWithNameNullable(stylename)
                    ?: AppColor.white()

            Colors.DeselectedIconColor -> colors[stylename]
                    ?: parent?.colorWithNameNullable(stylename)
                    ?:  colorWithName(Colors.TextColor)

            // Computed from other colors each time. Base is tried first, then highlight, and
            // whichever contrasts with the background wins; otherwise a fixed blue is used.
            Colors.LinkColor -> {
                // Prefer the base color, then the highlight color, whichever stands out on the background
                val text = colorWithName(Colors.BaseColor)
                val bg = colorWithName(Colors.BackgroundColor)
                val highlight = colorWithName(Colors.HighlightColor)
                when {
                    text.isContrasting(bg) -> text
                    highlight.isContrasting(bg) -> highlight
                    else -> AppColor.classi_blue
                }
            }
            else -> if (colors.containsKey(stylename))
                colors[stylename]!!
            else parent?.colorWithName(stylename) ?: defaultColors(stylename)
        }
    }

    /**
     * Returns null only when this node lacks the color and has no parent. With a parent, it always
     * returns the parent's full colorWithName result.
     */
    fun colorWithNameNullable(stylename: Colors): AppColor? {
        return if (colors.containsKey(stylename))
            colors[stylename]!!
        else parent?.colorWithName(stylename)
    }

    /**
     * Returns empty form data by default. Subclasses override this to supply their own.
     */
    open fun formData(): FormData = FormData()

    enum class Colors {
        BaseColor,
        ContrastColor,
        HighlightColor,
        TextColor,
        BackgroundColor,
        DeselectedTabForegroundColor,
        SelectedTabBackgroundColor,
        SeparatorColor,
        ForegroundColor,
        LowlightColor,
        HeaderBackgroundColor,
        HeaderTextColor,
        SelectedIconColor,
        DeselectedIconColor,
        TopBarColor,
        TopBarTextColor,
        LinkColor,
        BrandBackgroundColor,
        PlaceholderColor,
        SubTitleColor,
        InvertedTextColor
    }


}
