package nl.brileto.designtest

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * The JSON request that [RestClient] sends. Its answer goes to [responseListener] on the main thread,
 * or, when not [runOnTheMainThread], straight to [callback] from the network thread without a status check.
 */
internal class CustomJsonObjectRequest(
        private val runOnTheMainThread: Boolean,
        client: RestClient,
        private val callback: RestClient.ResponseCallback,
        method: Int,
        url: String,
        params: JSONObject,
        responseListener: (JSONObject) -> Unit,
        errorListener: (VolleyError) -> Unit,
        private val requestPriority: Request.Priority
) : JsonObjectRequest(method, url, params, Response.Listener<JSONObject> { responseListener(it) }, Response.ErrorListener { errorListener(it) }) {

    override fun getPriority(): Request.Priority = requestPriority

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        val parsed = super.parseNetworkResponse(response)
        if (!runOnTheMainThread) {
            parsed.result?.let { callback.success(it) }
        }
        return parsed
    }
}
