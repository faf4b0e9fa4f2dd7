/*
 * Builds a page description as a JSONObject from fixed page settings, the title and pageType
 * fields, one group holding every widget, and the right top buttons. The fields are read when
 * export runs, so set them first. Empty lists give empty arrays.
 */
package nl.brileto.designtest.utilities

import org.json.JSONArray
import org.json.JSONObject

class ExportJSON{
    var widgets = listOf<JSONObject>()
    var rightTopButtons = listOf<JSONObject>()
    var pageType = "plain"
    var title = "plain"


    fun export(): JSONObject {
        val page = JSONObject()

        page.put("fill_page", false)
        page.put("cache_timeout", 0)
        page.put("url", "BriletoCHAt_overview")
        page.put("hide_back_button", false)
        page.put("scroll_to_top", false)
        page.put("scroll_to_bottom", false)
        page.put("background", null)
        page.put("background_effect", null)

        // The put below replaces this empty array with the exported buttons, because
        // JSONObject.put overwrites an existing key.
        page.put("right_top_button_list", JSONArray())
        page.put("header_style", "small")
        page.put("header_background", "branded")
        page.put("version", "branded")
        page.put("title", title)
        page.put("page_type", pageType)
        page.put("page_tabs", JSONArray())

        page.put("groups", exportGroups())
        page.put("right_top_button_list", exportRightTopButtons())

        return page
    }

    private fun exportGroups(): JSONArray {
        val jsonArray = JSONArray()

        jsonArray.put(exportFirstGroup())

        return jsonArray
    }

    private fun exportRightTopButtons(): JSONArray {
        val rightTopButtonList = JSONArray()

        for (rightTopButton in rightTopButtons)
            rightTopButtonList.put(rightTopButton)

        return rightTopButtonList
    }

    /**
     * The only group has no name or header and carries a constant hash. Widgets are added in list
     * order.
     */
    private fun exportFirstGroup(): JSONObject {
        val json = JSONObject()

        json.put("name", "")
        json.put("header_type", "none")
        json.put("hash", "8a169564b96c440e08e299b993f3db88")

        val widgetsArray = JSONArray()
        for (widget in widgets) {
            widgetsArray.put(widget)
        }

        json.put("widgets", widgetsArray)

        return json
    }
}
