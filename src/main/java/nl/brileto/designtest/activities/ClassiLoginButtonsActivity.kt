/*
 * Shows a login choice screen with a Facebook button and a button that opens
 * ClassiLoginFormActivity, colored from ClassiLoginFragment's constants. The Facebook path runs
 * through LoginManager: the button starts the login, and the result comes back through
 * onActivityResult into callbackManager. The callback registered in onCreate then handles success,
 * cancel or error. Success passes the token's user id and token string to
 * LoginFunctions.performFacebookLogin, and an error shows a dialog with a retry button.
 */
package nl.brileto.designtest.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setGradientBackground
import nl.brileto.designtest.loginfragments.ClassiLoginFragment
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.LoginFunctions
import org.jetbrains.anko.textColor

class ClassiLoginButtonsActivity : BaseActivity()
{
    /**
     * The same manager is registered with LoginManager in onCreate and fed results in
     * onActivityResult, so both places must use this one field.
     */
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding every activity result here lets the Facebook SDK deliver the login outcome;
        // without it none of onSuccess, onCancel or onError would fire.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.login_classi2_buttons)

        val login_header = findViewById<TextView>(R.id.login_header)
        login_header.textColor = ClassiLoginFragment.blue.toInt()

        findViewById<FrameLayout>(R.id.login_with_facebook).setGradientBackground(listOf(ClassiLoginFragment.facebook_dark.toInt(), ClassiLoginFragment.facebook_light.toInt()), listOf(0.0f, 1.0f), 150f)
        findViewById<ImageHolder>(R.id.facebook_button).setIcon("cl_facebook", 24, AppColor.white())
        // The icon is configured and then hidden, so the Facebook button shows only its text.
        findViewById<ImageHolder>(R.id.facebook_button).visibility = View.GONE
        val login_with_facebook_text = findViewById<TextView>(R.id.login_with_facebook_text)
        login_with_facebook_text.textColor = ClassiLoginFragment.white.toInt()

        findViewById<FrameLayout>(R.id.login_with_facebook).setOnClickListener {
            // Asks for email, public_profile and user_friends read permissions; the retry in
            // onError repeats this list, so keep the two identical.
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile", "user_friends"))
        }

        // Both stops use the same white, so the gradient renders as a flat white fill.
        findViewById<FrameLayout>(R.id.normal_login).setGradientBackground(listOf(ClassiLoginFragment.white.toInt(), ClassiLoginFragment.white.toInt()), listOf(0.0f, 1.0f), 150f)
        val normal_login_text = findViewById<TextView>(R.id.normal_login_text)
        normal_login_text.textColor = ClassiLoginFragment.orange_dark.toInt()

        val normal_login = findViewById<FrameLayout>(R.id.normal_login)
        normal_login.setOnClickListener {
            startActivity(Intent(this, ClassiLoginFormActivity::class.java))
        }

        val return_button = findViewById<ImageHolder>(R.id.return_button)
        return_button.setIcon("cl_cross", 20, ClassiLoginFragment.orange_dark)
        // finish() closes only this screen.
        return_button.setOnClickListener { finish() }

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult>
        {
            override fun onSuccess(loginResult: LoginResult)
            {
                AlmaLog.d("Facebook Succes")
                // The activity is passed as context together with the Facebook user id and token
                // string.
                LoginFunctions.performFacebookLogin(this@ClassiLoginButtonsActivity, loginResult.accessToken.userId, loginResult.accessToken.token)
            }

            override fun onCancel()
            {
                // Cancelling only logs, and the screen stays open so the user can choose again.
                AlmaLog.d("Facebook Cancel")
            }

            override fun onError(exception: FacebookException)
            {
                val builder = AlertDialog.Builder(this@ClassiLoginButtonsActivity)
                builder.setTitle(R.string.app_login_error_title)
                // The dialog body is the SDK's exception message.
                builder.setMessage(exception.message)
                // Retry starts the same login again, so its outcome comes back through this same
                // callback.
                builder.setPositiveButton(R.string.app_error_login_retry) { dialog, which -> LoginManager.getInstance().logInWithReadPermissions(this@ClassiLoginButtonsActivity, listOf("email", "public_profile", "user_friends")) }
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                builder.show()
                AlmaLog.d("Facebook Error")
                AlmaLog.e(exception)
            }
        })
    }
}
