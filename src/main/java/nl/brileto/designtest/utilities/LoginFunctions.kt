/*
 * Starts each login flow (guest, container, credentials, Facebook or stored session) by building
 * one shared response callback and handing it to RestClient.defaultConnection. Building that
 * callback shows a progress dialog right away, and only its success or fail path dismisses it. On
 * success the JSON response is wrapped in an AuthenticationResult and passed to
 * MainActivity.startNewMainActivity. On failure the error goes through
 * Translations.errorTranslations and is shown in an alert.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.support.FormData
import org.json.JSONObject

object LoginFunctions {

    /**
     * Shows a modal alert with the given text. The back button has a null listener, so pressing it
     * only closes the alert.
     */
    fun handleFailure(activity: Activity, error_message: String) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle(R.string.app_login_error_title)
        alertDialogBuilder.setMessage(error_message)
        alertDialogBuilder.setPositiveButton(R.string.app_back_text, null)
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
        alertDialogBuilder.show()
    }

    /**
     * The progress dialog appears as soon as this is called, not when the request starts, and
     * loading_string is a string resource id. Each call makes a new dialog, so each returned
     * callback belongs to exactly one request.
     */
    fun defaultRestResponseCallback(activity: Activity, loading_string: Int): RestClient.ResponseCallback {
        val progressDialog = ProgressDialog.show(activity, null, activity.getString(loading_string))
        return object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                // Dismissed before starting the next screen so the dialog does not stay over it.
                progressDialog.safeDismiss()
                handleSuccess(activity, response)
            }

            override fun fail(error: Exception) {
                // Dismissed before the error alert so the two dialogs are never stacked.
                progressDialog.safeDismiss()
                handleFailure(activity, Translations.errorTranslations(activity, error))
            }

        }

    }

    private fun handleSuccess(activity: Activity, response: JSONObject) {
        val result = AuthenticationResult(response, null)
        MainActivity.startNewMainActivity(activity, result)
    }

    fun loginGuestOnlyApp(activity: Activity, url: String = "v3/view/authenticate") {
        val responseStuff = defaultRestResponseCallback(activity, R.string.app_login_busy_guest)
        // The url is a relative endpoint path that callers may override; the default is used
        // otherwise.
        RestClient.defaultConnection.loginWithGuest(responseStuff, url)
    }

    fun loginContainerRequest(activity: Activity, url: String = "v3/view/authenticate", app: ContainerAppData.App) {
        val responseStuff = defaultRestResponseCallback(activity, R.string.app_login_busy_normal)
        // The app's uniqueName is turned into a string and sent as the container identifier.
        RestClient.defaultConnection.customContainerLogin(responseStuff, url, app.uniqueName.toString())
    }

    fun performContainerLogin(activity: Activity, username: String, password: String, app: ContainerAppData.App) {
        val responseStuff = defaultRestResponseCallback(activity, R.string.app_login_busy_normal)
        // Sends the same credential login as performLogin plus an app_id form field tying it to
        // the container app.
        val containerAppData = FormData().put("app_id", app.uniqueName.toString())
        // Surrounding whitespace is trimmed from both username and password before sending.
        RestClient.defaultConnection.loginWithCredentials(username.trim(), password.trim(), responseStuff, containerAppData)
    }

    fun performLogin(activity: Activity, username: String, password: String) {
        val responseStuff = defaultRestResponseCallback(activity, R.string.app_login_busy_normal)
        val connection = RestClient.defaultConnection
        connection.loginWithCredentials(username.trim(), password.trim(), responseStuff)
    }

    fun performFacebookLogin(activity: Activity, userId: String, authToken: String) {
        val callback = defaultRestResponseCallback(activity, R.string.app_login_busy_facebook)
        // The Facebook user id and token are passed as given, without trimming.
        RestClient.defaultConnection.loginWithFacebook(userId, authToken, callback)
    }

    fun performLoginWithSessionToken(activity: Activity) {
        val responseStuff = defaultRestResponseCallback(activity, R.string.app_login_busy_normal)
        // The activity is passed by name as the context argument.
        RestClient.defaultConnection.loginWithCurrentSession(responseStuff, context = activity)
    }
}
