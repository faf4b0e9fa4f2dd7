package nl.brileto.designtest

import org.json.JSONObject

/**
 * Stores the session (and the authenticate answer that carries it) through [SessionManager].
 * The answer is handed on first, so that ActionHandler.handleTokenSet still sees a changed token.
 */
internal class SessionStorageCallback(private val callback: RestClient.ResponseCallback) : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        callback.success(response)

        val session = response.optJSONObject("session") ?: return
        SessionManager.getInstance().handleSessionObject(session)
        SessionManager.getInstance().setAuthenticate(response)
    }

    override fun fail(error: Exception) {
        callback.fail(error)
    }
}
