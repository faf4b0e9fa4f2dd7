/*
 * Receives the answer of a page load, and success goes to the fragment's handler. On failure the
 * loader is hidden first. A network error falls back to the fragment's cached page and offers a
 * reload, while any other error is logged and shown in a dialog.
 */
package nl.brileto.designtest

import org.json.JSONObject

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog

/**
 * link, parameters and hash_of_page are used only to build the retry passed to reloadPageSnackbar.
 */
internal class PageFragmentLoadPageDoRequestClosure(
        private val link: Link,
        private val fragment: PageFragment,
        private val hash_of_page: String,
        private val settings: PageFragment.LoadSettings,
        private val parameters: FormData): RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        fragment.loadPageHandleSuccess(response, settings)
    }

    override fun fail(error: Exception) {
        fragment.showLoader(false)
        if (AlmaLog.isNetworkError(error)) {
            // Offline: show the cached version if there is one, and offer a reload
            val cache = fragment.fallbackCache
            if (cache != null) {
                fragment.loadPageHandleSuccess(JSONObject(cache.jsonObject), settings)
            }
            // The reload is offered even without a cache; the flag only chooses between the
            // snackbar and the dialog.
            fragment.reloadPageSnackbar(link, parameters, hash_of_page, settings, cache != null)
        } else {
            AlmaLog.client_error(error)
            fragment.showErrorDialog(error)
        }
    }
}
