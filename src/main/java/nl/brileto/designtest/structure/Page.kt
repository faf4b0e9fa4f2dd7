/*
 * Builds a page model from a JSON object, reading each optional key with a fallback default, and
 * turns the "groups" and "bottom_widgets" arrays into WidgetGroup children whose parent is this
 * page. The companion finds the page object under widget_holder.page or under a top-level page
 * key. formData gathers input into one FormData from the groups, then the bottom widgets, then the
 * widgets of any popup fragments added through addToPopup. printStack logs the page, group and
 * widget tree, but only in the test app.
 */
package nl.brileto.designtest.structure

import nl.brileto.designtest.AppController
import nl.brileto.designtest.LightPageFragment
import nl.brileto.designtest.MenuIcon
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getOptionalInt
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.PageAction
import nl.brileto.designtest.utilities.datastructures.PageTab
import org.json.JSONObject

class Page(json_argument: JSONObject, parent_argument: Node?) : Node(json_argument, parent_argument) {
    var is_sub_page = false
    val hashcode = json_argument.getStringWithDefault("hash", "")
    val header_style = json_argument.getStringWithDefault("header_style", "small")
    val header_background = json_argument.getStringWithDefault("header_background", "default")
    val title = json_argument.getStringWithDefault("title", "???")
    val pageType = json_argument.getStringWithDefault("page_type", "default")
    val url = json_argument.getStringWithDefault("url", "unknown")
    val progress = json_argument.optDouble("progress",0.0)

    /**
     * A missing "badge" key gives null, which is different from a present key that getOptionalInt
     * cannot read; that case gives 0. For example, {"badge": 3} gives 3, and {} gives null.
     */
    var badge = if (json_argument.has("badge")) (json_argument.getOptionalInt("badge") ?: 0) else null
    var badge_is_set = false
    val popup = json_argument.optLink("popup")
    var load_more_link = json_argument.optLink("load_more_link")
    var hide_back_button = json_argument.optBoolean("hide_back_button", false)
    var scroll_to_top = json_argument.optBoolean("scroll_to_top", false)
    var scroll_to_bottom = json_argument.optBoolean("scroll_to_bottom", false)
    /**
     * Reads the same "right_top_button_list" array as rightTopButtonList but keeps only the icons
     * with floating_android set. The two lists therefore hold separate MenuIcon instances built
     * from the same JSON.
     */
    val floatButton = json_argument.getJSONObjectArray("right_top_button_list")
            .map { MenuIcon.createFromJson(it) }
            .filter { it.floating_android }
    val rightTopButton = json_argument.optJSONObject("right_top_button")
    val rightTopButtonList = json_argument.getJSONObjectArray("right_top_button_list")
            .map { MenuIcon.createFromJson(it) }
    val leftTopButton = json_argument.optJSONObject("left_top_button")
    val fill_page = json_argument.optBoolean("fill_page", false)
    val background = json_argument.getStringWithDefault("background", "");
    val background_effect = json_argument.getStringWithDefault("background_effect", "none")
    /**
     * The WidgetGroup constructors run while this Page is still initialising. Properties declared
     * below this line, such as page_tabs, page_actions and searchLink, are not yet assigned when a
     * group is built.
     */
    var groups = json_argument.getJSONObjectArray("groups").map { WidgetGroup(it, this) }
    var bottom_widgets = json_argument.getJSONObjectArray("bottom_widgets").map { WidgetGroup(it, this) }
    val page_tabs = json_argument.getJSONObjectArray("page_tabs").map { PageTab(it) }
    val page_actions = json_argument.getJSONObjectArray("actions").map { PageAction.fromJson(it) }
    val searchPlaceholder = json_argument.getStringWithDefault("search_placeholder", "Zoeken")
    val searchLink = json_argument.optLink("search_link")
    val refreshable = json_argument.optBoolean("refreshable", false)
    var page_actions_handled = false

    var optional_popup : List<LightPageFragment> = listOf()

    companion object {
        // The widget_holder.page path is tried first, and the top-level "page" key is used only
        // when that path is absent. Returns null when neither object exists.
        fun findPageObjectInJson(jsonObject: JSONObject, parent_argument: Node?) : Page? {
            jsonObject.optJSONObject("widget_holder")?.optJSONObject("page")?.let {
                return Page(it, parent_argument)
            }

            jsonObject.optJSONObject("page")?.let {
                return Page(it, parent_argument)
            }

            return null
        }
    }

    fun cleanPopups() {
        optional_popup = listOf()
    }

    fun addToPopup(lpf: LightPageFragment) {
        // Builds a new list instead of changing the old one, so a reference taken earlier to
        // optional_popup keeps its old contents.
        optional_popup = optional_popup + lpf
    }

    val run_queue: ArrayList<Link> = ArrayList()

    override fun formData(): FormData {
        val data = FormData()

        groups.forEach {
            val g = it.formData()
            data.putAll(g)
        }

        bottom_widgets.forEach {
            val g = it.formData()
            data.putAll(g)
        }

        // Only the element group of each (view, group) pair in last_widgets adds form data; the
        // view part is ignored.
        optional_popup.forEach { lpf->
            lpf.last_widgets.forEach { (gView, elementGroup) ->
                data.putAll(elementGroup.formData())
            }
        }

        return data
    }


    fun printStack() {
        if (AppController.is_test_app) {
            AlmaLog.d(" - PAGE " + this.url + " " + this.hashcode)
            this.groups.forEach { group ->

                AlmaLog.d(" --- GROUP " + group.name + " " + group.contentHash)
                group.widgets.forEach { widget ->
                    AlmaLog.d(" ------ WIDGET " + widget.widgetType + " " + widget.contentHash)
                }
            }
        }
    }
}
