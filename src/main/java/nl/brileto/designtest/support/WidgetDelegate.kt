/*
 * Declares the calls a widget makes on its host: sending messages, preloading and navigating to
 * links, showing errors, clearing widgets by name and checking validity.
 */
package nl.brileto.designtest.support

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

interface WidgetDelegate {
    fun broadcastMessage(message: WidgetMessage)
    fun preloadNewLink(link: Link)
    /**
     * The fragment is handed to a callback rather than returned.
     */
    fun getFragment(run: ((PageFragment) -> Any?))
    fun handleOptionalActionFromJson(json: JSONObject)
    fun showErrorDialogFromString(error: String)
    fun clearWidgetsWithName(string: String)
    fun widgetRequestsNavigationToLink(widget: Widget, link: Link, isActionLink: Boolean = false) // Called from the widget to tell its delegate to navigate to a link.
    fun thereIsAnInvalidWidget(): Boolean
}
