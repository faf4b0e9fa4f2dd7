package nl.brileto.designtest

import org.json.JSONObject

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async

// The page was shown from the preload cache: a newer version from the server replaces it
internal class PageFragmentServerUpdateCheckClosure(
        private val cacheContent: Async.CacheObject,
        private val link: Link,
        private val fragment: PageFragment,
        private val hashOfPage: String): RestClient.ResponseCallback {

    override fun success(response: JSONObject) {
        if (response.getStringWithDefault("hash", "") != hashOfPage) {
            Async.setContent(link, response, cacheContent.timeout)
            fragment.loadPageHandleSuccess(response, PageFragment.LoadSettings())
        }
    }

    override fun fail(error: Exception) {
        AlmaLog.client_error(error)
    }
}
