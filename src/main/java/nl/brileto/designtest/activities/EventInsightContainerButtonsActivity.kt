/*
 * A landing page for one container app, passed in as the "app" extra, offering either registration
 * or the existing-account login form. The page shows the app's icon as its logo. Register is
 * styled from the style_highlight and style_contrast string resources and starts
 * LoginFunctions.loginContainerRequest on the authenticate view. The "already have an account"
 * link forwards the same app to EventInsightiLoginFormActivity.
 */
package nl.brileto.designtest.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ContainerAppData
import nl.brileto.designtest.utilities.LoginFunctions
import org.jetbrains.anko.textColor

class EventInsightContainerButtonsActivity : BaseActivity(){



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the "app" extra is missing or is not a ContainerAppData.App, so
        // callers must always supply it.
        val app = intent.getSerializableExtra("app") as ContainerAppData.App
        // Color.parseColor throws IllegalArgumentException if either style resource does not hold
        // a parseable colour string.
        val color = Color.parseColor(getString(R.string.style_contrast))
        val highlight = Color.parseColor(getString(R.string.style_highlight))

        setContentView(R.layout.ei_container_login_buttons_page)
        findViewById<ImageHolder>(R.id.logo).setImage(app.icon)
        findViewById<CircleButton>(R.id.back_button).setSettings(CircleButton.SettingsIcon(32f,40f,"md-arrow-back", 0f, background = AppColor.transparent(), fill_pressed = AppColor.black()))
        findViewById<CircleButton>(R.id.back_button).setOnClickListener { finish() }

        // A rounded rectangle filled with the highlight colour and a 10px corner radius becomes
        // the register button's background. Its text uses the contrast colour.
        val buttonBackground = GradientDrawable()
        buttonBackground.shape = GradientDrawable.RECTANGLE
        buttonBackground.setColor(highlight)
        buttonBackground.cornerRadius = 10f
        findViewById<Button>(R.id.register_button).background = buttonBackground

        findViewById<Button>(R.id.register_button).textColor = color

        findViewById<Button>(R.id.register_button).setOnClickListener {
            LoginFunctions.loginContainerRequest(
                    this,
                    "v3/view/authenticate",
                    app
            )
        }
        findViewById<TextView>(R.id.alreadyAccount).setTextColor(highlight)
        // The selected app is passed on again so the login form knows which container app it is
        // logging into.
        findViewById<TextView>(R.id.alreadyAccount).setOnClickListener {
            val intent = Intent(this, EventInsightiLoginFormActivity::class.java)
            intent.putExtra("app", app)
            startActivity(intent)
        }
    }
}
