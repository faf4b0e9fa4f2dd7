/*
 * Builds a login screen: it styles the logo, background, input fields and buttons from string
 * resources and a LoginColorObject, fills in the last saved username, and sends the credentials to
 * LoginFunctions.performLogin. Login starts from the login button or from Enter on the password
 * field. The activity is registered on the default EventBus only between onStart and onStop, and a
 * sticky startup response sets whether the back and QR buttons are visible. QR scan results come
 * back through onActivityResult to EIQRScanner.
 */
package nl.brileto.designtest.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import kotlinx.android.synthetic.main.ei_login_form_page.*

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ContainerAppData
import nl.brileto.designtest.utilities.LoginColorObject
import nl.brileto.designtest.utilities.LoginFunctions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.margin
import org.jetbrains.anko.textColor

class EventInsightiLoginFormActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Any resource value other than exactly "false" counts as a full-size logo.
        val fullSizeLogo = getString(R.string.has_fullsize_logo) != "false"
        setContentView(R.layout.ei_login_form_page)

        val logoParameters = logo.layoutParams as ConstraintLayout.LayoutParams
        // Full size uses no margin and a ratio that derives the height from the width. Otherwise
        // the logo gets a 16dp margin, converted to pixels, and a plain square ratio.
        if(fullSizeLogo)
        {
            logoParameters.margin = 0
            logoParameters.dimensionRatio = "h,1:1"
        }
        else
        {
            logoParameters.margin = this.convertDpToPixel(16f)
            logoParameters.dimensionRatio = "1:1"
        }
        // Assigning the edited params back is what applies them to the view.
        logo.layoutParams = logoParameters


        val loginFormStyle = LoginColorObject(this)

        val backButtonSettings = CircleButton.SettingsIcon(32f, 40f, "md-arrow-back", 5f, background = AppColor.white(), text_color = AppColor.black())
        // When an App is passed as "app", the logo shows its icon on a flat white background and
        // the form has no elevation. Without it, the drawable background is used and the form gets
        // an elevation of 5.
        if(intent.getSerializableExtra("app") is ContainerAppData.App)
        {
            val app = intent.getSerializableExtra("app") as ContainerAppData.App
            logo.setImage(app.icon)
            background.setBackgroundColor(AppColor.white().toInt())
            ViewCompat.setElevation(formholder, 0f)
        }
        else
        {
            background.setBackgroundResource(R.drawable.background)
            ViewCompat.setElevation(formholder, 5f)
        }

        val boxColor = getString(R.string.ei_box_color)
        // A blank ei_box_color keeps the form's background from the layout.
        if(!boxColor.isBlank())
        {
            val backgroundColor = AppColor(boxColor)
            formholder.backgroundColor = backgroundColor.toInt()
        }


        // Both fields share this one drawable, so any change to it shows in both.
        val bg = GradientDrawable()
        bg.shape = GradientDrawable.RECTANGLE
        bg.setColor(Color.WHITE)
        bg.cornerRadius = 10F
        username.background = bg
        password.background = bg
        username.textColor = loginFormStyle.inputTextColor
        password.textColor = loginFormStyle.inputTextColor
        username.hintTextColor = loginFormStyle.placeholderTextColor
        password.hintTextColor = loginFormStyle.placeholderTextColor

        back_button.setSettings(backButtonSettings)
        back_button.setOnClickListener {
            finish()
        }

        /**
         * QR button
         */

        qrButton.setIcon("fa_qrcode", 30, loginFormStyle.buttonTextColor)
        // This uses the same rounded style as the login button below, but as its own drawable
        // instance.
        qrButton.setBackground(createButtonBackground(loginFormStyle))
        qrButton.setOnClickListener {
            // The scan result returns through onActivityResult, which forwards it to EIQRScanner.
            EIQRScanner.startQRScanner(this, EIQRScanner.QR_SCAN_CODE)
        }


        val buttonBG = GradientDrawable()
        buttonBG.shape = GradientDrawable.RECTANGLE
        buttonBG.setColor(loginFormStyle.buttonBackgroundColor)
        buttonBG.cornerRadius = 10F
        loginButton.background = buttonBG
        loginButton.textColor = loginFormStyle.buttonTextColor


        // The username is kept in private preferences under "username". On first use the default
        // "" leaves the field empty.
        val usernameStorage = getSharedPreferences("UsernameStorage", Context.MODE_PRIVATE)
        val lastUsername = usernameStorage.getString("username", "")
        username.setText(lastUsername)
        // Only the key-down of Enter triggers login. Returning false lets the key event continue
        // to its default handling.
        password.setOnKeyListener{ _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                login(usernameStorage)
            }
            return@setOnKeyListener false
        }
        loginButton.setOnClickListener {
            login(usernameStorage)
        }
        passwordForgotten.textColor = loginFormStyle.forgotPasswordTextTolor
        passwordForgotten.setOnClickListener {
            // Password reset goes through the guest-login helper with a view path instead of a
            // separate screen.
            LoginFunctions.loginGuestOnlyApp(this, "v3/view/resetpassword")
        }
    }

    private fun createButtonBackground(loginFormStyle : LoginColorObject) : GradientDrawable
    {
        val buttonBG = GradientDrawable()
        buttonBG.shape = GradientDrawable.RECTANGLE
        buttonBG.setColor(loginFormStyle.buttonBackgroundColor)
        buttonBG.cornerRadius = 10F

        return buttonBG
    }

    /**
     * With sticky delivery, a response posted before onStart registers is still delivered on
     * registration. It arrives on the main thread, so views can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onStartupRequestResponse(event: RestClient.Companion.StartupResponse)
    {
        // The back button is hidden only when registration is unavailable and there is no
        // container token.
        if(event.registrationAvailable)
        {
            back_button.visibility = View.VISIBLE
        }
        else if(!SessionManager.getInstance().hasContainerToken())
        {
            back_button.visibility = View.GONE
        }
        else
        {
            back_button.visibility = View.VISIBLE
        }

        // The QR button is shown if either flag is set.
        if(event.showQr || event.autoOpenQr)
        {
            qrButton.visibility = View.VISIBLE
        }
        else
        {
            qrButton.visibility = View.GONE
        }
    }

    override fun onStart()
    {
        super.onStart()
        // Between onStop and the next onStart, non-sticky events are missed.
        EventBus.getDefault().register(this)
    }
    override fun onStop()
    {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Every result is forwarded, and EIQRScanner gets the request code to decide whether it
     * applies.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        EIQRScanner.handleOnActivityResult(requestCode, resultCode, data, this)
    }

    private fun login(usernameStorage: SharedPreferences)
    {
        val usernameText = username.text.toString()
        val passwordText = password.text.toString()

        // The username is saved before the login runs, whatever the outcome. The password is never
        // stored.
        usernameStorage.edit().putString("username", usernameText).apply()
        LoginFunctions.performLogin(this, usernameText, passwordText)
    }
}
