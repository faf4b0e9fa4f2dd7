// Stand-in for Firebase Auth (not served): the sign-in service is not rebuilt; a custom token signs its user in at once.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCustomToken(token: String): Task<AuthResult> {
        val user = FirebaseUser(uidOf(token))
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    // A custom token is a JWT whose payload names the user in "uid"
    private fun uidOf(token: String) = token.split('.').getOrNull(1)
            ?.let { runCatching { JSONObject(String(Base64.decode(it, Base64.URL_SAFE))).optString("uid") }.getOrNull() }
            ?.takeIf { it.isNotEmpty() } ?: token

    companion object {
        private val instances = HashMap<String, FirebaseAuth>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = synchronized(instances) { instances.getOrPut(app.name) { FirebaseAuth() } }
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser?)
