package nl.brileto.designtest

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.Async
import org.json.JSONObject

/**
 * Hands on the answer of a GET; when it fails, the cached version of [link] is handed on instead, if allowed.
 */
internal class GetResponseCallback(private val callback: RestClient.ResponseCallback, private val allowCacheVersion: Boolean, private val link: Link) : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        callback.success(response)
    }

    override fun fail(error: Exception) {
        val cached = if (allowCacheVersion) Async.getContent(link) else null
        if (cached != null) {
            callback.success(JSONObject(cached.jsonObject))
        } else {
            callback.fail(error)
        }
    }
}
