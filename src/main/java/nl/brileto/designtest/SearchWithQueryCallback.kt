/*
 * Adapts a JSON answer to a page callback. The page found in the answer under the given parent is
 * passed on, and errors pass through unchanged.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.Translations
import org.json.JSONObject

/**
 * Turns the answer of a search into the [Page] it holds.
 */
internal class SearchWithQueryCallback(private val parent: Node?, private val callback: RestClient.ResponsePageCallback) : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        val page = Page.findPageObjectInJson(response, parent)
        // An answer without a page counts as a failure and carries the translated page-not-found
        // message.
        if (page != null) {
            callback.success(page)
        } else {
            callback.fail(Exception(Translations.app_error_page_not_found))
        }
    }

    override fun fail(error: Exception) {
        callback.fail(error)
    }
}
