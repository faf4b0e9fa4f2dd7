/*
 * Shows an empty LinearLayout as the guest screen and logs in at once. With a stored session token
 * it logs in with that token; otherwise it starts a guest login. A debug intent extra can first
 * forget the session and, for unknown values, show a toast.
 */
package nl.brileto.designtest.loginfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import nl.brileto.designtest.SessionManager

class GuestLoginFragment : BaseLoginFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBar()

        // The login activity is used as the layout's context when there is one; otherwise the
        // fragment's activity is used.
        val rootView = loginActivity?.let { LinearLayout(it) } ?: LinearLayout(activity)

        // Runs before performAutoLogin, so a debug extra can clear the stored token before the
        // token check.
        debugTooling()
        performAutoLogin()

        return rootView
    }

    override fun performAutoLogin() {
        if (SessionManager.getInstance().hasToken()) {
            performLoginWithSessionToken()
        } else {
            loginGuestOnlyApp()
        }
    }

    private fun debugTooling() {
        if (intent.hasExtra("debug_autologin")) {
            SessionManager.getInstance().forgetSession()
            when (intent.getStringExtra("debug_autologin")) {
                "guest" -> performAutoLogin()
                "disable" -> {
                }
                else -> {
                    val loginActivity = this.loginActivity
                    if (loginActivity != null) {
                        // An unrecognised debug value only shows a toast, and only while a login
                        // activity is present.
                        val toast = Toast.makeText(loginActivity, "Unknown Login type " + intent.getStringExtra("debug_autologin"), Toast.LENGTH_LONG)
                        toast.show()
                    }
                }
            }


        }

    }
}
