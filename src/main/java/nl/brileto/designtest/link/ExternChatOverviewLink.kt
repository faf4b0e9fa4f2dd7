/*
 * Builds a page holding a single chat overview widget and opens it in the main activity, with a
 * preload step that fetches the chat database ahead of time. run turns the JSON from
 * createPageJSON into a Page tied to the closest node and passes it to a new PageFragment through
 * its arguments bundle. It then picks an animation and chooses push or replace before signalling
 * completion.
 */
package nl.brileto.designtest.link

import android.content.Context
import android.os.Bundle
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.AppController
import nl.brileto.designtest.BigFragmentManager
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.putPage
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.ExportJSON
import org.json.JSONObject
import kotlin.random.Random

class ExternChatOverviewLink(val json: JSONObject) : Link(json), SelfContainedLinkInterface, PreloadInterface {

    override fun runAsync(context: Context) {
        ChatBuilder.getDatabase { result ->
            val userId = result.getOrNull()?.second?.let {
                return@let it.uid
            }
            AlmaLog.d("Preloaded data $userId")
        }
    }

    override fun run(dep: ActionHandler.DepInjection) {

        val json = createPageJSON().export()

        val page = Page(json, dep.getClosestNode())
        val activity = dep.activity
        if (activity is MainActivity) {
            val pageFragment = PageFragment.newInstance(activity, -1)
            pageFragment.isNewStack = true
            val bundle = Bundle()
            bundle.putPage(page)
            pageFragment.arguments = bundle
            // Only "bottom" slides up; any other value, including none, fades.
            val animation = if (transition == "bottom") BigFragmentManager.Animation.SLIDE_BOTTOM else BigFragmentManager.Animation.FADE

            // Without a top-left menu (outside event insight) the page is always pushed
            if (!AppController.is_eventinsight && activity.authenticationResult?.topLeftMenu != true) {
                activity.bigFragmentManager.push(pageFragment, animation)
            } else if (isTopFromNavigation) {
                activity.bigFragmentManager.replace(pageFragment, animation)
            } else {
                activity.bigFragmentManager.push(pageFragment, animation)
            }
        }
        // Runs even when the activity is not a MainActivity, so completion is signalled without
        // any page being shown.
        ActionHandler.handleOnDone(dep)
    }

    private fun createPageJSON(): ExportJSON {
        val widget = JSONObject()
        widget.put("widget-type", "ei_chat_overview_widget")
        // The random suffix gives each build a new id, e.g. somerandomhash-42 when nextInt returns
        // -42.
        widget.put("id", "somerandomhash${Random.nextInt()}")
        val page = ExportJSON()
        page.title = json.getStringWithDefault("title", "Chat Overview")
        page.widgets = listOf(widget)
        val right_top_button = json.optJSONObject("top_right_button")
        val link = right_top_button?.optJSONObject("link")

        // This changes the link object inside the source json in place, so the flag stays set on
        // later runs too.
        link?.put("close_after_click", true)
        // An absent button gives an empty list rather than a null entry.
        page.rightTopButtons = listOfNotNull(right_top_button)
        return page
    }
}
