/*
 * Lazily sets up a second, named Firebase app and hands out its database and signed-in user.
 * getDatabase returns the cached pair at once when both exist. Otherwise it queues the callback,
 * and only the caller that finds the queue empty starts option setup, a chat token request to the
 * backend and a custom-token sign-in, after which every queued callback gets the same outcome.
 * forget signs out and clears the user, so the next getDatabase signs in again, while the database
 * instance is kept.
 */
package nl.brileto.designtest.chat.utilites

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import nl.brileto.designtest.AppController
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try
import org.json.JSONObject

object ChatBuilder {
    private var firebaseDatabase: FirebaseDatabase? = null
    private var firebaseUser: FirebaseUser? = null

    /**
     * Set once initOptions has registered the named app; forget does nothing before that.
     */
    private var optionsInitialized = false
    private var isActive = false
    /**
     * Callbacks waiting on a sign-in; a non-empty list means a request is already running.
     */
    private var waitingRequests: List<(Try<Pair<FirebaseDatabase, FirebaseUser>>) -> Unit> = listOf()

    fun forget() {
        if (optionsInitialized) {
            try {
                // Cancels writes not yet sent to the server, then signs the named app out.
                firebaseDatabase?.purgeOutstandingWrites()
                FirebaseAuth.getInstance(FirebaseApp.getInstance("ei-database")).signOut()
            } catch (e: Exception) {
                AlmaLog.e(e)
            }
            firebaseUser = null
            isActive = false
        }
    }

    fun hasAFirebaseConnection() = isActive

    fun getDatabase(result: (Try<Pair<FirebaseDatabase, FirebaseUser>>) -> Unit) {

        // Fails at once when the session has no token, before any Firebase setup or backend call.
        if (!SessionManager.getInstance().hasToken()) {
            AlmaLog.d("Settings db ${RestClient.defaultArguments().toMap()}")
            val e = Exception("No token set while getting requesting access to the firebase db")
            result(Try.Fail(e))
            return
        }

        firebaseDatabase?.let { db ->
            firebaseUser?.let { user ->
                result(Try.Success(Pair(db, user)))
                return
            }
        }

        synchronized(waitingRequests) {
            if (waitingRequests.isNotEmpty()) {
                waitingRequests += result    // Do not call the API if the request is in progress
                return
            } else {
                initOptions()
            }

            // Delivers one outcome to every queued callback, including ones added while the
            // request ran, then empties the queue so the next call starts a fresh request.
            fun callResult(outcome: Try<Pair<FirebaseDatabase, FirebaseUser>>) {
                synchronized(waitingRequests) {
                    waitingRequests.forEach {
                        it(outcome)
                    }
                    waitingRequests = listOf()
                }
            }
            // Added only after the emptiness check, so this caller marks the request as in
            // progress for later callers.
            waitingRequests += result
            RestClient.reliableConnection.post("v3/view/chat/", FormData(), object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    val token: String = response.getStringWithDefault("token", "")
                    // A missing token defaults to an empty string and is treated as a failure.
                    if (token.isNullOrBlank()) {
                        callResult(Try.Fail(Exception("No token is set for the chat system")))
                    } else {
                        signIn(token, ::callResult)
                    }
                }

                override fun fail(error: Exception) {
                    callResult(Try.Fail(error))
                }
            })
        }
    }

    private fun initOptions() {
        synchronized(optionsInitialized) {
            if (!optionsInitialized) {
                val data = KeyFile.getSettings()
                AlmaLog.d("CHAT ${data.getStorageBucket()} ${data.getDatabase()} ")

                val firebaseOptions: FirebaseOptions = FirebaseOptions.Builder()
                        .setApplicationId("YOUR_APPLICATION_ID")
                        .setStorageBucket(data.getStorageBucket())
                        .setDatabaseUrl(data.getDatabase())
                        .setApiKey(data.getApiKey())
                        .build()

                // Registered under the name that every later getInstance call in this object looks
                // up, separate from the default app.
                FirebaseApp.initializeApp(AppController.instance!!.applicationContext, firebaseOptions, "ei-database")
                optionsInitialized = true
            }
        }
    }

    internal fun signIn(token: String, result: (Try<Pair<FirebaseDatabase, FirebaseUser>>) -> Unit) {
        val firebaseAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("ei-database"))
        val auth = firebaseAuth.signInWithCustomToken(token)
        auth.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val user = task.getResult()!!.user
                if (user != null) {
                    firebaseUser = user
                    // Created once and kept across sign-outs; persistence has to be enabled before
                    // the instance is first used.
                    if (firebaseDatabase == null) {
                        val firebaseDatabase = FirebaseDatabase.getInstance(FirebaseApp.getInstance("ei-database"))
                        firebaseDatabase.setPersistenceEnabled(true)
                        this.firebaseDatabase = firebaseDatabase
                    }
                    isActive = true

                    val db = firebaseDatabase
                    if (db != null) {
                        result(Try.Success(db to user))
                    } else {
                        result(Try.Fail(task.exception ?: Exception("Lost database connection")))
                    }
                } else {
                    result(Try.Fail(task.exception ?: Exception("No user found")))
                }
            } else {
                result(Try.Fail(task.exception ?: Exception("No exception but still unsuccessful")))
            }
        }

    }

    /**
     * Throws if getDatabase has not yet set up the named app.
     */
    fun getStorage(): FirebaseStorage {
        return FirebaseStorage.getInstance(FirebaseApp.getInstance("ei-database"))
    }

}
