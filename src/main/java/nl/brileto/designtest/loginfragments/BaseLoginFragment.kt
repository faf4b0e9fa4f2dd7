/*
 * Provides the shared login behaviour for the login fragments: it points RestClient at a preset
 * server, starts a token, credential or guest login, and sends each response to a success or
 * failure handler. Login calls get their callback from defaultRestResponseCallback, which opens a
 * progress dialog at once; the callback then closes the dialogs and calls handleSuccess, which
 * starts MainActivity and finishes this activity, or handleFailure, which shows an alert.
 * performAutoLogin picks between a QR deep link, a stored session token and the noAutologin hook.
 * The loadingDialog and dialog fields are shared by all of these and closed in onStop.
 */
package nl.brileto.designtest.loginfragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.Fragment
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import nl.brileto.designtest.AppController
import nl.brileto.designtest.DeviceID
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.extensions.isDestroyedBackwardCompat
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ConfigOverrideLogin
import nl.brileto.designtest.utilities.Translations

import org.json.JSONObject

abstract class BaseLoginFragment: Fragment() {
    /**
     * Read in handleSuccess for the "open_link" and "open_tab" extras and in performAutoLogin for
     * a "qr" query parameter, so an empty Intent gives no link, tab 0 and no QR.
     */
    var intent: Intent = Intent()
    /**
     * Used only by the logout button of the auto-login failure alert; while null, that button just
     * forgets the session.
     */
    var loginActivity: LoginActivity? = null
    var loadingDialog: ProgressDialog? = null
    var dialog: Dialog? = null
    /**
     * Passed back to applyLoginFragment when the user logs out after an auto-login failure.
     */
    var fragmentType = LoginActivity.FragmentTypes.NORMAL

    /**
     * Called by performAutoLogin when there is neither a QR link nor a stored token; by default it
     * does nothing.
     */
    open fun noAutologin() { }

    abstract override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View?

    fun closeDialogs() {
        loadingDialog?.safeDismiss()
        dialog?.safeDismiss()
    }

    /**
     * Dismisses the alert held in the dialog field before the builder shows its new one.
     */
    fun AlertDialog.Builder.showAndClosePrevious() {
        dialog?.safeDismiss()
        show()
    }

    /**
     * The progress dialog has no title; the reference is kept so closeDialogs can dismiss it
     * later.
     */
    fun startLoadingDialog(title: String) {
        loadingDialog = ProgressDialog.show(activity, null, title)
        loadingDialog?.show()
    }
    
    fun baseColor(): AppColor {
        return AppColor(getString(R.string.style_base))
    }
    
    fun contrastColor(): AppColor {
        return AppColor(getString(R.string.style_contrast))
    }

    /**
     * Runs only on API 21 and up. The status bar takes the base colour. When the base colour's
     * inverse is exactly white, all UI visibility flags are cleared. Otherwise, API 23 and up get
     * the light-status-bar flag, and older versions get 0.
     */
    fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = baseColor().toInt()
            window.decorView.systemUiVisibility =  if (baseColor().inverseColor().toInt() == Color.WHITE) {
                0
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                else {
                    0
                }
            }
            
        }
    }

    override fun onStop() {
        // Dismissing here keeps the dialogs from outliving the visible fragment.
        closeDialogs()
        super.onStop()
    }
    
    /**
     * Both the base URL and the container URL get the same trimmed base_url. The branches go in a
     * fixed order: guest screen, then token, then username plus password. A preset with none of
     * these only configures RestClient and starts no login.
     */
    fun loginWithPreset(preset: ConfigOverrideLogin.Preset){
        RestClient.baseUrl = preset.base_url.trim()
        RestClient.containerUrl = preset.base_url.trim()
        AppController.unique_tag = DeviceID.uniqueID(activity)
        RestClient.userType = preset.usertype
        AppController.is_eventinsight = (preset.login_screen == LoginActivity.FragmentTypes.EVENTINSIGHT)
        if ((preset.login_screen == LoginActivity.FragmentTypes.GUEST)) {
            loginGuestOnlyApp()
        }
        else if(preset.token.isNotBlank()) {
            SessionManager.getInstance().updateSession(preset.token)
            RestClient.defaultConnection.loginWithCurrentSession(defaultRestResponseCallback(R.string.app_login_busy_normal), context = activity)
        } else if (preset.username.isNotBlank() && preset.password.isNotBlank()){
            // The username is kept in the "UsernameStorage" preferences, but the password is not.
            activity.getSharedPreferences("UsernameStorage", Context.MODE_PRIVATE).edit().putString("username", preset.username).apply()
            RestClient.defaultConnection.loginWithCredentials(username = preset.username, password = preset.password, callback = defaultRestResponseCallback(R.string.app_login_busy_normal))
        }
    }

    open fun handleSuccess(json: JSONObject) {
        // Builds the result from the response JSON alone; the second argument is null.
        val result = AuthenticationResult(json, null)
        activity?.let {
            MainActivity.startNewMainActivity(activity = it, authenticationResult = result, openLink = intent.getStringExtra("open_link"), openTab =  intent.getIntExtra("open_tab", 0))
            activity.finish()
        }
    }

    fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when the platform has no such dimension, so this falls back to
        // 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * The alert's only button has no listener, so it just closes the alert.
     */
    open fun handleFailure(error: Exception) {
        error.printStackTrace()
        activity?.let {
            if (!it.isDestroyedBackwardCompat()) {
                AlertDialog.Builder(it).apply {
                    setTitle(Translations.getString(it, R.string.app_login_error_title))
                    setMessage(Translations.errorTranslations(it,error))
                    setPositiveButton(Translations.getString(it,R.string.app_back_text), null)
                    setIcon(android.R.drawable.ic_dialog_alert)
                    showAndClosePrevious()
                }
            }
        }
    }

    /**
     * Retry runs the whole performAutoLogin decision again. Logout forgets the stored session and
     * reapplies the login fragment of fragmentType.
     */
    fun handleAutoLoginFailure(error: Exception) {
        error.printStackTrace()
        activity?.let {
            if (!it.isDestroyedBackwardCompat()){
                AlertDialog.Builder(it).apply {
                    setTitle(Translations.getString(it, R.string.app_login_error_title))
                    setMessage(Translations.errorTranslations(it,error))
                    setPositiveButton(Translations.getString(it,R.string.app_error_login_retry)) { _, _ ->
                        performAutoLogin()
                    }
                    setNegativeButton(Translations.getString(it,R.string.app_error_login_logout)){ _, _ ->
                        SessionManager.getInstance().forgetSession()
                        loginActivity?.applyLoginFragment(fragmentType, null)
                    }
                    setIcon(android.R.drawable.ic_dialog_alert)
                    showAndClosePrevious()
                }
            }
        }
    }

    open fun performAutoLogin() {
        // A QR link in the launch intent takes priority over a stored session token.
        if (intent.data?.getQueryParameter("qr") != null) {
            val qr = intent.data?.getQueryParameter("qr")
            AlmaLog.d("QR: $qr")
            // The null check above makes qr non-null here; the empty fallback only satisfies the
            // type.
            EIQRScanner.handleQrRequest(qr ?: "", activity)
        } else if (SessionManager.getInstance().hasToken()) {
            performLoginWithSessionToken()
        } else {
            noAutologin()
        }
    }

    fun performLoginWithSessionToken() {
        startLoadingDialog(Translations.getString(activity, R.string.app_login_busy_normal))
        // Uses its own callback rather than defaultRestResponseCallback so that failures reach
        // handleAutoLoginFailure, with its retry and logout choices.
        RestClient.defaultConnection.loginWithCurrentSession(object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                closeDialogs()
                handleSuccess(response)
            }

            override fun fail(error: Exception) {
                closeDialogs()
                handleAutoLoginFailure(error)
            }
        }, context = activity)
    }

    fun loginGuestOnlyApp(url: String = "v3/view/authenticate") {
        RestClient.defaultConnection.loginWithGuest(defaultRestResponseCallback(R.string.app_login_busy_guest), url)
    }

    fun openClientQRScanner() {
        EIQRScanner.startQRScanner(activity, EIQRScanner.QR_SCAN_CODE)
    }

    /**
     * The loading dialog opens when the callback is built, not when the request is sent. In
     * loginWithPreset with a token, for example, the dialog shows while the argument is evaluated,
     * before loginWithCurrentSession runs.
     */
    fun defaultRestResponseCallback(wait_text: Int): RestClient.ResponseCallback {
        startLoadingDialog(Translations.getString(activity, wait_text))
        return object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                closeDialogs()
                handleSuccess(response)
            }

            override fun fail(error: Exception) {
                closeDialogs()
                handleFailure(error)
            }
        }
    }
    
    companion object LoginFragment {
        /**
         * Held on the companion, so it is one value shared by every fragment instance; null means
         * no result has been stored.
         */
        private var isLoggedIn: AuthenticationResult? = null
        
        fun setLoggedIn(result: AuthenticationResult?) {
            isLoggedIn = result
        }
        
        fun isLoggedIn(): AuthenticationResult? {
            return isLoggedIn
        }
    }
    
}
