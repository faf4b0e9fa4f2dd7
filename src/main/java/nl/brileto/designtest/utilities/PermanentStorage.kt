/*
 * Stores the session tokens, event URL and authentication JSON in the app's default
 * SharedPreferences and keeps the last loaded or saved Session in memory. load returns the cached
 * Session if there is one; otherwise it reads the four keys and caches the result. save writes
 * only when the session differs from the cache. forget and forgetContainer remove their keys and
 * clear the cache, so the next load reads from storage again.
 */
package nl.brileto.designtest.utilities

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import nl.brileto.designtest.AppController

class PermanentStorage {

    private var cache: Session? = null

    fun forget() {
        val editor = PreferenceManager.getDefaultSharedPreferences(AppController.instance).edit()
        editor.remove("event_url")
        editor.remove("token")
        editor.apply()
        cache = null
    }

    fun forgetContainer() {
        val editor = PreferenceManager.getDefaultSharedPreferences(AppController.instance).edit()
        editor.remove("container_token")
        editor.apply()
        cache = null
    }

    // Empty values and the literal "null" are treated as absent
    private fun getOptionalString(prefs: SharedPreferences, key: String): String? {
        return if (prefs.contains(key)) {
            if (prefs.getString(key, "").isNullOrEmpty() || prefs.getString(key, "") == "null") {
                null
            } else {
                prefs.getString(key, "")
            }
        } else {
            null
        }
    }

    fun load(): Session {
        // Copied to a local so the null check smart-casts; the property is a var and could not be
        // smart-cast.
        val cache = this.cache

        if (cache != null) {
            return cache
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(AppController.instance)

        val newCache = Session(
                getOptionalString(prefs, "token"),
                getOptionalString(prefs, "container_token"),
                getOptionalString(prefs, "event_url"),
                getOptionalString(prefs, "authenticate_json")
        )

        this.cache = newCache
        return newCache
    }

    fun save(session: Session) {
        // Data-class equality compares all four fields, so saving an identical session skips the
        // write. apply writes in the background.
        if (this.cache != session) {
            this.cache = session
            val editor = PreferenceManager.getDefaultSharedPreferences(AppController.instance).edit()
            // putString with a null value removes the key, so a later load reads it back as null.
            editor.putString("token", session.appToken)
            editor.putString("container_token", session.containerToken)
            editor.putString("event_url", session.eventUrl)
            editor.putString("authenticate_json", session.authenticateJson)
            editor.apply()
        }
    }

    /**
     * A null field means the value is absent.
     */
    data class Session(
            val appToken: String?,
            val containerToken: String?,
            val eventUrl: String?,
            val authenticateJson: String?
    )

}
