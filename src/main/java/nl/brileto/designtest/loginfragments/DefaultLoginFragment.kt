/*
 * Builds the default login screen and sends the entered credentials to `RestClient`.
 * `onCreateView` inflates and styles the layout and fills the username field with the name saved
 * under "UsernameStorage". It then attaches login handlers to the password field's Enter key and
 * the login button, and a handler to the guest row. Both login paths read the fields at event time
 * and call `performLogin`, which saves the username before starting the request. `debugTooling`
 * runs after the handlers are attached, so its presets overwrite restored values and its simulated
 * clicks reach working listeners. `performAutoLogin` runs last.
 */
package nl.brileto.designtest.loginfragments

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.utilities.AppColor

class DefaultLoginFragment() : BaseLoginFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setStatusBar()
        // Inflated with a null root, so no parent layout params are applied to the root view.
        val layout = inflater!!.inflate(R.layout.login_default_layout, null)

        // Top padding equal to the status bar height keeps the content out from under the status
        // bar that `setStatusBar` configured.
        layout.setPadding(0, getStatusBarHeight(), 0, 0)

        layout.findViewById<ImageHolder>(R.id.usernameLabel).setIcon("md-account-circle", 20, Color.GRAY)
        layout.findViewById<ImageHolder>(R.id.passwordLabel).setIcon("md-lock", 20, Color.GRAY)

        layout.findViewById<FrameLayout>(R.id.loginButton).setColoredPillButton(baseColor(), baseColor().inverseColor(), 10f)
        layout.findViewById<LinearLayout>(R.id.loginFields).setGradientBackgroundColor(AppColor(Color.WHITE))

        // Returns the username stored by `performLogin`, or "" on first launch, which leaves the
        // field empty.
        val username = activity.getSharedPreferences("UsernameStorage", Context.MODE_PRIVATE).getString("username", "")
        layout.findViewById<EditText>(R.id.username).setText(username)

        layout.findViewById<EditText>(R.id.password).setOnKeyListener({v: View, keyCode: Int, event: KeyEvent ->
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    // Login fires only on `ACTION_DOWN`, so one Enter press, which sends a down
                    // and an up event, logs in once. Returning `false` leaves the key event
                    // unconsumed.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        val username = layout.findViewById<EditText>(R.id.username).text.toString()
                        val password = layout.findViewById<EditText>(R.id.password).text.toString()
                        performLogin(username, password)
                    }
                    false
                }
                else -> false
            }
        })

        // The fields are read on each click, so values set later by `debugTooling` are the ones
        // submitted.
        layout.findViewById<FrameLayout>(R.id.loginButton).setOnClickListener({
            val username = layout.findViewById<EditText>(R.id.username).text.toString()
            val password = layout.findViewById<EditText>(R.id.password).text.toString()
            performLogin(username, password)
        })

        (layout.findViewById<TextView>(R.id.loginButtonText)).setTextColor(contrastColor().toInt())

        layout.findViewById<LinearLayout>(R.id.loginAsGuest).setRipple(AppColor("#292929"), AppColor(Color.GRAY))

        layout.findViewById<LinearLayout>(R.id.loginAsGuest).setOnClickListener({
            loginGuestOnlyApp()
        })

        (layout.findViewById<EditText>(R.id.password)).typeface = Typeface.DEFAULT
        (layout.findViewById<EditText>(R.id.password)).transformationMethod = PasswordTransformationMethod()

        // This must come after the listeners are attached, because the "user" and "guest"
        // autologin modes call `callOnClick` on those views.
        debugTooling(layout)

        performAutoLogin()

        return layout
    }

    /**
     * The username is saved before the request, whatever its outcome, so even a failed attempt
     * prefills the field next time. The password is not saved.
     */
    fun performLogin(username: String, password: String) {
        val storage = activity.getSharedPreferences("UsernameStorage", Context.MODE_PRIVATE)
        storage.edit().putString("username", username).apply()
        RestClient.defaultConnection.loginWithCredentials(username = username, password = password, callback = defaultRestResponseCallback(R.string.app_login_busy_normal))
    }

    private fun debugTooling(layout: View) {
        fun autologinDebugFeature(layout: View) {
            val autologinMode = intent.getStringExtra("debug_autologin")
            // The session is forgotten for every mode, including "disable" and unknown values,
            // before the mode is dispatched.
            SessionManager.getInstance().forgetSession()
            // "user" submits the current field values as a normal login, "guest" follows the guest
            // path, and any other value shows a toast naming it if `loginActivity` is present.
            when (autologinMode) {
                "user" -> layout.findViewById<FrameLayout>(R.id.loginButton).callOnClick()
                "guest" -> layout.findViewById<LinearLayout>(R.id.loginAsGuest).callOnClick()
                "disable" -> { }
                else -> {
                    val loginActivity = this.loginActivity
                    if (loginActivity != null) {
                        Toast.makeText(loginActivity, "Unknown Login type " + autologinMode, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        // Preset resource strings fill the fields only when they are non-blank. Intent extras are
        // applied afterwards and win: a preset user "a" with extra `debug_user` "b" leaves "b" in
        // the field.
        val debugUsername = getString(R.string.login_preset_user)
        if (debugUsername != null && !debugUsername.isNullOrBlank()) {
            layout.findViewById<EditText>(R.id.username).setText(R.string.login_preset_user)
        }
        val debugPassword = getString(R.string.login_preset_pass)
        if (debugPassword != null && !debugPassword.isNullOrBlank()) {
            layout.findViewById<EditText>(R.id.password).setText(R.string.login_preset_pass)
        }
        if (intent.hasExtra("debug_user")) {
            layout.findViewById<EditText>(R.id.username).setText(intent.getStringExtra("debug_user"))
        }
        if (intent.hasExtra("debug_pass")) {
            layout.findViewById<EditText>(R.id.password).setText(intent.getStringExtra("debug_pass"))
        }
        // Autologin runs last so that simulated clicks see the final field values.
        if (intent.hasExtra("debug_autologin")) {
            autologinDebugFeature(layout)
        }

    }

}
