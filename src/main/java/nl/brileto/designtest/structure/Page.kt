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
    val hashcode = getStringWithDefault(json_argument, "hash", "")
    val header_style = getStringWithDefault(json_argument, "header_style", "small")
    val header_background = getStringWithDefault(json_argument, "header_background", "default")
    val title = getStringWithDefault(json_argument, "title", "???")
    val pageType = getStringWithDefault(json_argument, "page_type", "default")
    val url = getStringWithDefault(json_argument, "url", "unknown")
    val progress = json_argument.optDouble("progress",0.0)

    var badge = if (json_argument.has("badge")) (json_argument.getOptionalInt("badge") ?: 0) else null
    var badge_is_set = false
    val popup = optLink(json_argument, "popup")
    var load_more_link = optLink(json_argument, "load_more_link")
    var hide_back_button = json_argument.optBoolean("hide_back_button", false)
    var scroll_to_top = json_argument.optBoolean("scroll_to_top", false)
    var scroll_to_bottom = json_argument.optBoolean("scroll_to_bottom", false)
    val floatButton = getJSONObjectArray(json_argument, "right_top_button_list")
            .map { MenuIcon.createFromJson(it) }
            .filter { it.floating_android }
    val rightTopButton = json_argument.optJSONObject("right_top_button")
    val rightTopButtonList = getJSONObjectArray(json_argument, "right_top_button_list")
            .map { MenuIcon.createFromJson(it) }
    val leftTopButton = json_argument.optJSONObject("left_top_button")
    val fill_page = json_argument.optBoolean("fill_page", false)
    val background = getStringWithDefault(json_argument, "background", "");
    val background_effect = getStringWithDefault(json_argument, "background_effect", "none")
    var groups = getJSONObjectArray(json_argument, "groups").map { WidgetGroup(it, this) }
    var bottom_widgets = getJSONObjectArray(json_argument, "bottom_widgets").map { WidgetGroup(it, this) }
    val page_tabs = getJSONObjectArray(json_argument, "page_tabs").map { PageTab(it) }
    val page_actions = getJSONObjectArray(json_argument, "actions").map { PageAction.fromJson(it) }
    val searchPlaceholder = getStringWithDefault(json_argument, "search_placeholder", "Zoeken")
    val searchLink = optLink(json_argument, "search_link")
    val refreshable = json_argument.optBoolean("refreshable", false)
    var page_actions_handled = false

    var optional_popup : List<LightPageFragment> = listOf()

    companion object {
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
