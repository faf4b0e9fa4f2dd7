/*
 * Returns a random UUID for this installation. It is cached in memory after the first call and
 * stored in private shared preferences, so it survives restarts.
 */
package nl.brileto.designtest

import android.content.Context
import java.util.UUID

/**
 * An id for this installation, made once and kept in the preferences.
 */
object DeviceID {
    private const val PREF_UNIQUE_ID = "PREF_UNIQUE_ID"
    private var uniqueID: String? = null

    /**
     * Synchronized so that two concurrent first calls cannot each make and store a different UUID.
     */
    @Synchronized
    fun uniqueID(context: Context): String {
        uniqueID?.let { return it }

        val preferences = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE)
        // apply() writes asynchronously, and the in-memory copy serves later calls meanwhile.
        val id = preferences.getString(PREF_UNIQUE_ID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(PREF_UNIQUE_ID, it).apply()
        }
        uniqueID = id
        return id
    }
}
