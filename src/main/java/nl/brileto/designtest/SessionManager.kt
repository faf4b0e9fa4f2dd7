package nl.brileto.designtest

import android.content.Context

import com.facebook.AccessToken
import com.facebook.login.LoginManager

import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.PermanentStorage

import org.json.JSONObject

/**
 * Manages all session variables. Also stores session variables in storage.
 */
class SessionManager {
    /**
     * Nothing is cached in this class. Every method reads through load(), so reads reflect what
     * was last saved rather than a value held in memory.
     */
    private val permanentStorage = PermanentStorage()

    /**
     * Only null counts as "no token"; an empty string still returns true.
     */
    fun hasToken() = permanentStorage.load().appToken != null

    fun hasContainerToken() = permanentStorage.load().containerToken != null

    val token: String?
        get() = permanentStorage.load().appToken

    /**
     * Drops the container token but keeps the app session, unlike
     * forgetContainerSessionInstance(), which also calls forget().
     */
    fun forgetOnlyContainer() {
        permanentStorage.forgetContainer()
    }

    fun forgetContainerSessionInstance() {
        permanentStorage.forgetContainer()
        permanentStorage.forget()
    }

    /**
     * Tears down the whole session. The base url goes back to the container url, stored data is
     * cleared, and the Facebook login is ended. Pending requests and caches are dropped, the
     * shared instance is released, and chat and playground state are cleared.
     */
    fun forgetSession() {
        // reset baseUrl to the container url
        RestClient.baseUrl = RestClient.containerUrl

        permanentStorage.forget()
        // Logt facebook app uit. Dit voorkomt dat je automatisch weer in kan loggen
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut()
        }

        // When AppController.instance is null, pending requests and caches are left as they are.
        AppController.instance?.cancelAllPendingRequests()

        AppController.instance?.clearAllCaches()

        // This only clears the companion reference. This object, and any reference already handed
        // out, stays usable.
        forgetSessionInstance()

        ChatBuilder.forget()

        // clear playground environment
        clearPlayground()
    }

    /**
     * Nothing happens when AppController.instance is null or the "environment" key is absent.
     */
    private fun clearPlayground() {
        AppController.instance?.getSharedPreferences("PlaygroundEvironmentStorage", Context.MODE_PRIVATE)?.also {
            if (it.contains("environment"))
                it.edit().remove("environment").apply()
        }
    }

    /**
     * Updates the token key in the session variables. This updates the persistent storage immediately.
     * @param token The token retrieved from the back-end that should identify the user in future requests.
     */
    fun updateSession(token: String?) {
        // The write is skipped when the value is unchanged. Passing null stores null and so clears
        // the app token.
        val sessionData = permanentStorage.load()
        if (token != sessionData.appToken) {
            permanentStorage.save(sessionData.copy(appToken = token))
        }
    }

   /**
     * Updates the eventUrl key in the session variables. This updates the persistent storage immediately.
     * @param eventUrl The eventUrl retrieved from the back-end that should identify the correct environment.
     */
    fun updateOverrideBaseUrl(eventUrl: String?) {
        val sessionData = permanentStorage.load()
        if (eventUrl != sessionData.eventUrl) {
            permanentStorage.save(sessionData.copy(eventUrl = eventUrl))
        }
    }

    /**
     * Updates the container_token in the session variables. This updates the persistent storage immediately.
     * @param token The token retrieved from the back-end that should identify the user in future requests.
     */
    private fun updateContainerSession(token: String?) {
        // Same rule as updateSession: an unchanged value is not written, and null clears the
        // stored container token.
        val sessionData = permanentStorage.load()
        if (token != sessionData.containerToken) {
            permanentStorage.save(sessionData.copy(containerToken = token))
        }
    }

    /**
     * Handles updates for session tokens received from the server. Also tries to determine whether it's an
     * interesting update (e.g. the token has changed).
     * @param sessionObject The JSONObject containing the JSON definition for the session object.
     * @return true if there was an interesting update (token has changed, for instance).
     */
    fun handleSessionObject(sessionObject: JSONObject): Boolean {
        var didUpdateSomething = false
        // oldData is read once and only used for the comparisons. Each write below reloads storage
        // first, so a token saved earlier in this call is kept when the container token or url is
        // saved after it.
        val oldData = permanentStorage.load()

        if (sessionObject.has("token")) {
            val token = sessionObject.getString("token")
            if (token != oldData.appToken) {
                SessionManager.getInstance().updateSession(token)
                didUpdateSomething = true
            }
        }

        if (sessionObject.has("container_token")) {
            val token = sessionObject.getString("container_token")
            if (token != oldData.containerToken) {
                SessionManager.getInstance().updateContainerSession(token)
                didUpdateSomething = true
            }
        }

        if (sessionObject.has("environment_url")) {
            val newUrl = sessionObject.getString("environment_url")
            // A changed url is both stored and applied to RestClient right away, so later requests
            // go to the new environment.
            if (newUrl != oldData.eventUrl) {
                // Save the new URL to persistent storage and update the RestClient
                permanentStorage.save(permanentStorage.load().copy(eventUrl = newUrl))
                RestClient.baseUrl = newUrl
                didUpdateSomething = true
            }
        }

        // True if at least one of token, container_token or environment_url differed from the
        // stored value. Absent keys count as unchanged, so an object whose three values all equal
        // the stored ones returns false.
        return didUpdateSomething
    }

    /**
     * Returns the eventUrl key from the session variables.
     * @return The eventUrl retrieved from the back-end that should identify the correct environment.
     */
    fun getEnvironmentUrl(): String? {
        return permanentStorage.load().eventUrl
    }

    /**
     * Get the authenticate information.
     * @return JSONObject containing the data as it was received from the server.
     */
    fun getAuthenticate(): JSONObject? {
        // A missing or blank stored value yields null. Stored text that is not valid JSON makes
        // the JSONObject constructor throw JSONException.
        return permanentStorage.load().authenticateJson?.takeIf { it.isNotBlank() }?.let { JSONObject(it) }
    }

    /**
     * Set the authenticate information.
     * @param json JSONObject containing the data as it was received from the server.
     */
    fun setAuthenticate(json: JSONObject) {
        val currentSession = permanentStorage.load()
        // Only the serialized text is stored, so getAuthenticate() returns a newly parsed
        // JSONObject, not the instance passed here.
        permanentStorage.save(currentSession.copy(authenticateJson = json.toString()))
    }

    /**
     * Generate a FormData object containing the appToken and the containerToken.
     * @return FormData structure with the current tokens added.
     */
    fun getFormDataParams(): FormData {
        val result = FormData()
        permanentStorage.load().run {
            // Null tokens are left out, so with no tokens stored the FormData is empty.
            appToken?.let { result.put("token", it) }
            containerToken?.let { result.put("container_token", it) }
        }
        return result
    }


   companion object {
        private var sessionManager: SessionManager? = null

        /**
         * Returns the instance of [SessionManager]. Creates it if it does not exist yet.
         */
        fun getInstance(): SessionManager {
            // Created on the first call and reused until forgetSessionInstance() clears it.
            if (sessionManager == null) {
                sessionManager = SessionManager()
            }
            return sessionManager!!
        }


        /**
         * The next getInstance() call creates a new SessionManager. References already handed out
         * keep pointing at the old one.
         */
        fun forgetSessionInstance() {
            sessionManager = null
        }
    }
}
