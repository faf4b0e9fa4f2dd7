/*
 * A username/password login screen styled with the ClassiLoginFragment palette. onCreate builds
 * the view and fills the username field from the "UsernameStorage" preferences. Pressing Enter in
 * the password field or tapping the bottom bar calls login(). login() saves the typed username
 * back to the same preferences before handing the credentials to LoginFunctions.performLogin, so
 * the next visit starts with it filled in.
 */
package nl.brileto.designtest.activities

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.setGradientBackground
import nl.brileto.designtest.loginfragments.ClassiLoginFragment
import nl.brileto.designtest.utilities.LoginFunctions

class ClassiLoginFormActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.login_classi2_login)

        val header: TextView = findViewById(R.id.login_header)
        header.setTextColor(ClassiLoginFragment.blue.toInt())

        // The back button gets an icon-style look: white background, orange while pressed. Tapping
        // it only closes this activity.
        findViewById<CircleButton>(R.id.back_button).setSettings(CircleButton.SettingsIcon(16f,40f,"cl_arrow_left", 15f, background = ClassiLoginFragment.white, fill_pressed = ClassiLoginFragment.orange))
        findViewById<CircleButton>(R.id.back_button).setOnClickListener { finish() }

        val orangeColor = ClassiLoginFragment.orange.toInt()
        val orangeDarkColor = ClassiLoginFragment.orange_dark.toInt()

        // Both lookups below fetch the same login_bottom view, so it ends up with an
        // orange-to-dark-orange gradient (stops 0 and 1) and white text.
        var bottom: TextView = findViewById(R.id.login_bottom)
        bottom.setGradientBackground(listOf(orangeColor, orangeDarkColor), listOf(0f, 1.0f))
        var bottomText: TextView = findViewById(R.id.login_bottom)
        bottomText.setTextColor(ClassiLoginFragment.white.toInt())

        val sharedPreferences = getSharedPreferences("UsernameStorage", Context.MODE_PRIVATE)
        // The stored username is pre-filled, or the field is left empty when nothing has been
        // saved yet.
        findViewById<EditText>(R.id.username).setText(sharedPreferences.getString("username", ""))

        val passwordEditText: EditText = findViewById(R.id.password)
        // Returning false means the key event is never consumed, so the field's default Enter
        // handling still runs after login() is triggered on key-down.
        passwordEditText.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                    (event.action == KeyEvent.ACTION_DOWN)) {
                login()
            }
            false
        }
        findViewById<TextView>(R.id.login_bottom).setOnClickListener { login() }
        val forgot: TextView = findViewById(R.id.forgot_password)
        forgot.setTextColor(ClassiLoginFragment.orange_dark.toInt())
        // "Forgot password" does not use the entered credentials; it opens the reset-password view
        // through the guest-only login flow.
        findViewById<TextView>(R.id.forgot_password).setOnClickListener {
            LoginFunctions.loginGuestOnlyApp(
                    this,
                    "v3/view/resetpassword"
            )
        }
    }

    private fun login() {
        val sharedPreferences = getSharedPreferences("UsernameStorage", Context.MODE_PRIVATE)
        val username = findViewById<EditText>(R.id.username).text.toString()
        val password = findViewById<EditText>(R.id.password).text.toString()
        // The username is saved before the login attempt, so it is kept even if that attempt
        // fails.
        sharedPreferences.edit().putString("username", username).apply()
        LoginFunctions.performLogin(this, username, password)
    }
}
