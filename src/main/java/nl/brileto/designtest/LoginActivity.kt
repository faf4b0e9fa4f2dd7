/*
 * Hosts the login flow: it colors the status bar, shows a grayscale, faded background image, then
 * places one login fragment into the login_holder container. The fragment type comes from a debug
 * intent extra or string resources through defaultFragmentType, unless ConfigOverrideLogin has a
 * popup to show first. applyLoginFragment builds the fragment, gives it this activity and an
 * intent, and keeps it in currentFragment so onResume can point it back at the activity. QR scan
 * results arrive in onActivityResult, which turns them into a saved ConfigOverrideLogin preset and
 * logs in with it.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.facebook.FacebookSdk

import java.net.URLDecoder

import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.loginfragments.BaseLoginFragment
import nl.brileto.designtest.loginfragments.ClassiLoginFragment
import nl.brileto.designtest.loginfragments.DefaultLoginFragment
import nl.brileto.designtest.loginfragments.EventInsightContainerFragment
import nl.brileto.designtest.loginfragments.EventInsightLoginFragment
import nl.brileto.designtest.loginfragments.GuestLoginFragment
import nl.brileto.designtest.loginfragments.MunicipalityLoginFragment
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ConfigOverrideLogin
import nl.brileto.designtest.utilities.LocaleOverrule

import org.json.JSONObject

class LoginActivity : BaseActivity() {
    /**
     * Last fragment committed by applyLoginFragment; null until the first commit and read only in
     * onResume.
     */
    private var currentFragment: BaseLoginFragment? = null

    /**
     * View whose bottom margin setBottomMargin changes; generateBackground sets it to the
     * background image, so before that it is null and setBottomMargin does nothing.
     */
    private var bottomMarginView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Status bar styling runs before super.onCreate and only on API 21 and up, where
        // statusBarColor exists.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val color = AppColor(getString(R.string.style_base))
            window.statusBarColor = color.toInt()
            val decor = window.decorView
            // If the inverse of the base color is white the flags are cleared; otherwise API 23
            // and up gets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons, and older versions fall
            // back to 0.
            decor.systemUiVisibility = if (color.inverseColor().toInt() == android.graphics.Color.WHITE)
                0 else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
        }

        // The locale is set before the layout is inflated and strings are read.
        LocaleOverrule.setLocale(this)

        FirebaseReceiver.removePushMessages(applicationContext)
        FacebookSdk.sdkInitialize(applicationContext) // Facebook

        super.onCreate(savedInstanceState)

        val view = this.inflate(R.layout.login_container)
        setContentView(view)

        // Configure the correct background image
        val backgroundVideoView = view.findViewById<TextureView>(R.id.backgroundView)
        val backgroundViewImage = view.findViewById<ImageView>(R.id.backgroundViewImage)
        // The same background setup runs again from onResume and onWindowFocusChanged.
        generateBackground(backgroundViewImage, backgroundVideoView)

        (intent?.extras?.get("qr") as? String)?.also {
            EIQRScanner.handleQrRequest(it, this)
        }

        ConfigOverrideLogin(this).also { configOverrideLogin ->
            when {
                // An enabled override popup wins and no fragment is added. Otherwise a fragment is
                // added only on a fresh start, because after recreation the fragment manager
                // restores the earlier one.
                configOverrideLogin.popupEnabled() -> {
                    configOverrideLogin.showPopup()
                }

                savedInstanceState == null -> {
                    applyLoginFragment(defaultFragmentType, intent)
                }
            }

        }
    }

    /**
     * Order of choice: the debug_logintype extra, then hide_login_screen "true" forcing GUEST,
     * then the login_screen text, e.g. "gemeente" gives MUNICIPALITY and any unknown text gives
     * NORMAL.
     */
    val defaultFragmentType: FragmentTypes
        get() {
            val logintype: FragmentTypes
            if (this.intent.hasExtra("debug_logintype")) {
                // The extra must be an exact constant name such as "EVENTINSIGHT"; valueOf throws
                // IllegalArgumentException for any other string, the empty fallback included.
                logintype = FragmentTypes.valueOf(this.intent?.getStringExtra("debug_logintype")
                        ?: "")
            } else {
                if (getString(R.string.hide_login_screen) == "true") {
                    logintype = FragmentTypes.GUEST
                } else {
                    logintype = when (getString(R.string.login_screen)) {
                        "container" -> FragmentTypes.EICONTAINER
                        "facebook" -> FragmentTypes.CLASSI
                        "eventinsight" -> FragmentTypes.EVENTINSIGHT
                        "gemeente" -> FragmentTypes.MUNICIPALITY
                        "default" -> FragmentTypes.NORMAL
                        else -> FragmentTypes.NORMAL
                    }
                }
            }

            return logintype
        }

    //Apply the correct login fragment
    fun applyLoginFragment(logintype: FragmentTypes, intentOverride: Intent? = null) {
        // An explicit intent is forwarded to the fragment; without one the activity's own intent
        // is used.
        val intent = intentOverride ?: this.intent
        val fragment: BaseLoginFragment = when (logintype) {
            FragmentTypes.GUEST -> GuestLoginFragment()
            FragmentTypes.CLASSI -> ClassiLoginFragment()
            FragmentTypes.MUNICIPALITY -> MunicipalityLoginFragment()
            FragmentTypes.NORMAL -> DefaultLoginFragment()
            FragmentTypes.EVENTINSIGHT -> EventInsightLoginFragment()
            FragmentTypes.EICONTAINER -> EventInsightContainerFragment()
        }
        // Activity, intent and type are set before the transaction, so they are present when the
        // fragment's lifecycle starts.
        fragment.loginActivity = this
        fragment.intent = intent
        fragment.fragmentType = logintype

        // A finishing activity gets no transaction, and currentFragment keeps its old value.
        if (!this.isFinishing) {
            this.fragmentManager.beginTransaction().apply {
                replace(R.id.login_holder, fragment)
                currentFragment = fragment
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved, at the cost of this change not being kept in that saved state.
                commitAllowingStateLoss()
            }
        }
    }


    /**
     * Sets the background image's bottom margin to h pixels; it only has an effect when that view
     * has RelativeLayout params, and reassigning layoutParams makes it lay out again.
     */
    fun setBottomMargin(h: Int) {
        var view = bottomMarginView
        (view?.layoutParams as? RelativeLayout.LayoutParams)?.let { param ->
            param.bottomMargin = h
            view?.layoutParams = param
        }
    }

    private fun generateBackground(backgroundViewImage: ImageView?, bgView: TextureView?) {
        // Any login_opacity other than "0" makes the image grayscale and lowers its alpha: "40"
        // gives (100 - 40) / 100 = 0.6. A non-integer value leaves opacityValue at 0, so alpha is
        // 1.0 while the grayscale filter still applies.
        if (resources.getString(R.string.login_opacity) != "0") {
            val matrix = android.graphics.ColorMatrix()
            matrix.setSaturation(0f)
            val filter = android.graphics.ColorMatrixColorFilter(matrix)
            backgroundViewImage?.colorFilter = filter

            var opacityValue = 0
            try {
                opacityValue = resources.getString(R.string.login_opacity).toInt()
            } catch (e: NumberFormatException) {
            }
            backgroundViewImage?.alpha = (100 - opacityValue) / 100f
        }
        // The static drawable is shown and the TextureView hidden on every call, so the video view
        // is never used here.
        backgroundViewImage?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.background))
        backgroundViewImage?.visibility = View.VISIBLE
        bgView?.visibility = View.GONE

        bottomMarginView = backgroundViewImage
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // EIQRScanner gets the first chance; only when it returns false is the broadcast scan code
        // handled below.
        val result = EIQRScanner.handleOnActivityResult(requestCode, resultCode, data, this)
        if (!result) {
            when (requestCode) {
                EIQRScanner.QR_BROADCAST_SCAN_CODE -> {
                    // A cancelled scan or a result without return_data reopens the override popup
                    // if it is enabled.
                    if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("return_data")) {
                        val configOverrideLogin = ConfigOverrideLogin(this)
                        if (configOverrideLogin.popupEnabled()) {
                            configOverrideLogin.showPopup()
                        }
                    } else {
                        val param = data.getStringExtra("return_data") ?: ""
                        // The current session is dropped before the scanned values replace it.
                        SessionManager.getInstance().forgetSession()
                        // return_data is read as a query string: "usertype=trainer&username=a%20b"
                        // gives usertype to "trainer" and username to "a b". Each pair splits at
                        // its first "=" only, a piece with no "=" maps to itself, and a repeated
                        // key keeps its last value.
                        val hashMap = param.split("&")
                                .associate {
                                    val parts = it.split("=", limit = 2)
                                    parts.first() to URLDecoder.decode(parts.last(), "UTF-8")
                                }
                        // Password and session are filtered out of the logged map.
                        AlmaLog.d("QR LOGIN ${hashMap.filterKeys { it != "password" && it != "session" }}")

                        // Read cache to extend
                        var preset = ConfigOverrideLogin.loadPreset(this) ?: ConfigOverrideLogin.Preset.fromJSON(JSONObject())
                        preset = preset.copy(
                                base_url = hashMap.get("base_url") ?: "",
                                login_screen = (hashMap.get("login_screen") ?: "default").let { ConfigOverrideLogin.Preset.textToFragment(it) },
                                debug_mode = hashMap.get("debug_mode") ?: "false",
                                usertype = hashMap.get("usertype") ?: "trainer",
                                token = hashMap.get("session") ?: "",
                                username = hashMap.get("username") ?: "",
                                password = hashMap.get("password") ?: ""
                        )
                        // The preset is saved before logging in, so later loadPreset calls return
                        // it.
                        ConfigOverrideLogin.savePreset(preset, this)

                        // Log in with the new preset
                        ConfigOverrideLogin.loginWithPreset(this, preset)
                    }
                }
            }
        }
        // super runs for every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs on both focus gain and loss; the background is rebuilt only when the video view, the
     * image and dots_view are all found in the window.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        val decorView = window?.decorView
        val view = decorView?.rootView

        val backgroundVideoView = view?.findViewById<TextureView?>(R.id.backgroundView)
        val backgroundViewImage = view?.findViewById<ImageView?>(R.id.backgroundViewImage)
        val imageViewHolder = view?.findViewById<RelativeLayout?>(R.id.dots_view)

        if (backgroundVideoView != null && backgroundViewImage != null && imageViewHolder != null) {
            generateBackground(backgroundViewImage, backgroundVideoView)
        }
    }

    override fun onResume() {
        super.onResume()

        val decorView = window?.decorView
        val view = decorView?.rootView

        val backgroundVideoView = view?.findViewById<TextureView?>(R.id.backgroundView)
        val backgroundViewImage = view?.findViewById<ImageView?>(R.id.backgroundViewImage)
        val imageViewHolder = view?.findViewById<RelativeLayout?>(R.id.dots_view)

        if (backgroundVideoView != null && backgroundViewImage != null && imageViewHolder != null) {
            generateBackground(backgroundViewImage, backgroundVideoView)
        }
        // Points the last committed fragment back at this activity on every resume.
        currentFragment?.loginActivity = this
    }

    /**
     * Names must match the debug_logintype extra exactly, since defaultFragmentType parses it with
     * valueOf.
     */
    enum class FragmentTypes {
        GUEST, CLASSI, MUNICIPALITY, NORMAL, EVENTINSIGHT, EICONTAINER
    }
}
