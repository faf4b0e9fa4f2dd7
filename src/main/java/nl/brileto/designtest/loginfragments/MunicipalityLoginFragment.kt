/*
 * A postal-code login screen. It inflates and styles the layout, and both the Enter key and the
 * login button send the field's text to loginMunicipality. That method passes the text to
 * RestClient's loginWithGemeente with the default response callback. The debug step runs before
 * the auto login: it may prefill the field and press the button on its own.
 */
package nl.brileto.designtest.loginfragments

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import kotlinx.android.synthetic.main.login_municipality_layout.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.utilities.AppColor

class MunicipalityLoginFragment : BaseLoginFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStatusBar()

        val rootView = inflater!!.inflate(R.layout.login_municipality_layout, null)

        rootView.postalCode_label.setIcon("md-place", 20, Color.GRAY)

        // Pill button filled with baseColor and using its inverse as the second color, with a
        // radius of 10.
        rootView.loginButton.setColoredPillButton(baseColor(), baseColor().inverseColor(),10f)
        rootView.loginFields.setGradientBackgroundColor(AppColor(0xffffffff.toInt()))


        // Only Enter on ACTION_DOWN submits, so the key-up does not send a second login. The
        // listener returns false, which leaves the key event unconsumed.
        rootView.postalCode_field.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                loginMunicipality(rootView.postalCode_field.text.toString())
            }
            false
        }

        rootView.loginButton.setOnClickListener {
                loginMunicipality(rootView.postalCode_field.text.toString())

        }

        debugTooling(rootView)
        // Runs after debugTooling, so a debug "municipality" login has already been started by
        // then.
        performAutoLogin()
        return rootView
    }


    private fun debugTooling(rootView: View) {
        if (getString(R.string.login_preset_user) != null)
            rootView.postalCode_field.setText(R.string.login_preset_user)

        // Applied after the preset, so a debug_user extra overrides the preset postal code.
        if (intent.hasExtra("debug_user"))
            rootView.postalCode_field.setText(intent.getStringExtra("debug_user"))

        if (intent.hasExtra("debug_autologin")) {
            SessionManager.getInstance().forgetSession()
            // "municipality" presses the login button in code, which sends whatever the field
            // holds at that moment.
            when (intent.getStringExtra("debug_autologin")) {
                "municipality" -> rootView.loginButton.callOnClick()
                "disable" -> {
                }
                else -> {
                    val loginActivity = this.loginActivity
                    if (loginActivity != null) {
                        val toast = Toast.makeText(loginActivity, "Unknown Login type " + intent.getStringExtra("debug_autologin"), Toast.LENGTH_LONG)
                        toast.show()
                    }
                }
            }


        }
    }


    /**
     * The postal code is sent as typed, with no trimming or check for an empty value.
     */
    fun loginMunicipality(postalCode: String) {
        RestClient.defaultConnection.loginWithGemeente(postalCode, defaultRestResponseCallback(R.string.app_login_busy_normal))
    }

}
