/*
 * Holds the chat Firebase settings as Base64 strings and decodes each one as UTF-8 when its getter
 * is called. getSettings returns the fixed values that ChatBuilder uses to build its options.
 */
package nl.brileto.designtest.chat.utilites

import android.util.Base64
import kotlin.text.Charsets

data class KeyFile(private val storageBucket: String, private val database: String, private val apiKey: String) {

    fun getStorageBucket(): String {
        return Base64.decode(storageBucket, Base64.DEFAULT).toString(Charsets.UTF_8)
    }

    fun getDatabase(): String {
        return Base64.decode(database, Base64.DEFAULT).toString(Charsets.UTF_8)
    }

    fun getApiKey(): String {
        return Base64.decode(apiKey, Base64.DEFAULT).toString(Charsets.UTF_8)
    }

    companion object {
        /**
         * Each call builds a new instance.
         */
        fun getSettings(): KeyFile {
            return KeyFile("cHVzaC1hY2NvdW50LTM5YmM2LmFwcHNwb3QuY29t", "aHR0cHM6Ly9wdXNoLWFjY291bnQtMzliYzYuZmlyZWJhc2Vpby5jb20=", "QUl6YVN5Q0k2dVNpQ0NxZ0huTEFqeG0wT2RCel9VNWdCUS13aW04")
        }
    }
}
