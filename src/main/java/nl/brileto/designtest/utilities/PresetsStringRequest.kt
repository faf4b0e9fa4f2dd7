/*
 * Sends a GET request through Volley's string request and logs the text of any network error
 * before the default error parsing runs.
 */
package nl.brileto.designtest.utilities

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

class PresetsStringRequest(private val url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) : StringRequest(Request.Method.GET, url, listener, errorListener) {

    override fun parseNetworkError(volleyError: VolleyError?):VolleyError {
        // A null error still logs, as the text "null"; the parent's result is returned unchanged.
        AlmaLog.d(volleyError.toString())
        return super.parseNetworkError(volleyError)
    }
}
