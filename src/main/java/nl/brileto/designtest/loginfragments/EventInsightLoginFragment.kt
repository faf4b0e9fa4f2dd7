/*
 * Builds the event login screen: onCreateView inflates the layout, sizes the header logo from a
 * string resource, colors the QR, account and guest buttons from LoginColorObject, hides empty
 * text blocks and then tries an auto login. The bus handler takes a sticky StartupResponse and
 * uses it to decide whether the QR button shows, whether a guest login starts on its own, or
 * whether the login form activity replaces this one. The fragment registers with the bus only in
 * noAutologin and unregisters in onStop. onStart sends the startup request each time the fragment
 * starts.
 */
package nl.brileto.designtest.loginfragments

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.ei_login_page.view.*

import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EventInsightiLoginFormActivity
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.LoginColorObject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.margin

class EventInsightLoginFragment : BaseLoginFragment() {
    /**
     * Holds the inflated view for the bus handler; it is null until onCreateView stores it, which
     * is why the handler uses safe calls.
     */
    var root_view: View? = null

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val colors = LoginColorObject(activity)

        // Any resource value other than the exact text "false" turns on the full-size logo.
        val bigLogo = (getString(R.string.has_fullsize_logo) != "false")

        val root_view = inflater!!.inflate(R.layout.ei_login_page, null)

        val layoutParams = root_view.headerlogo.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        // A big logo gets no margin and a "h,1:1" ratio, so its height is derived from its width;
        // otherwise it gets a 16dp margin and a plain 1:1 ratio.
        if (bigLogo) {
            layoutParams.margin = 0
            layoutParams.dimensionRatio = "h,1:1"
        } else {
            layoutParams.margin = activity.convertDpToPixel(16f)
            layoutParams.dimensionRatio = "1:1"
        }
        // The params are assigned back so the view picks up the changed margin and ratio.
        root_view.headerlogo.layoutParams = layoutParams

        // Stored in the field so that onStartupRequestResponse can reach the views later.
        this.root_view = root_view
        // Top padding equal to the status bar height keeps the content below the status bar.
        root_view.setPadding(0, this.getStatusBarHeight(), 0, 0)

        root_view.registerButtonText.setTextColor(colors.buttonAlternativeTextColor)

        // The register text starts a guest login, not a registration flow.
        root_view.registerButtonText.setOnClickListener {
            loginGuestOnlyApp()
        }

        root_view.qrButton.setIcon("fa_qrcode", 30, colors.buttonTextColor)
        // Each button gets its own drawable, so the QR and account backgrounds never share state.
        root_view.qrButton.background = createButtonBackground(colors)
        root_view.qrButton.setOnClickListener {
            this.openClientQRScanner()
        }


        root_view.alreadyAccount.background = createButtonBackground(colors)
        root_view.alreadyAccount.setTextColor(colors.buttonTextColor)
        root_view.alreadyAccount.setOnClickListener {
            startActivity(Intent(activity, EventInsightiLoginFormActivity::class.java))
        }


        val contentTitle = getString(R.string.ei_login_title_text)
        // A blank title resource hides the view entirely instead of leaving an empty gap.
        if (contentTitle.isNullOrBlank()) {
            root_view.contentTitle.visibility = View.GONE
        }

        val contentContent = getString(R.string.ei_login_content_text)
        if (contentContent.isNullOrBlank()) {
            root_view.contentContent.visibility = View.GONE
        }


        root_view.footerText.setTextColor(colors.footerTextColor)
        root_view.contentTitle.setTextColor(colors.footerTextColor)
        root_view.contentContent.setTextColor(colors.footerTextColor)

        val backgroundBoxCss = getString(R.string.ei_box_color)
        // A blank color resource leaves the layout's own box background unchanged.
        if (!backgroundBoxCss.isBlank()) {
            val backgroundBox = AppColor(backgroundBoxCss)
            root_view.backgroundBox.setBackgroundColor(backgroundBox.toInt())
        }


        performAutoLogin()

        AlmaLog.d("GOT STARTED")
        return root_view
    }


    /**
     * Draws a rectangle filled with buttonBackgroundColor and a 10 pixel corner radius.
     */
    private fun createButtonBackground(style: LoginColorObject): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(style.buttonBackgroundColor)
        drawable.cornerRadius = 10f
        return drawable

    }

    /**
     * Sticky delivery means a response posted before register still arrives at registration time;
     * MAIN is needed because the handler changes views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStartupRequestResponse(event: RestClient.Companion.StartupResponse) {
        // Either flag is enough to show the QR button; with both false it is removed from the
        // layout.
        if (event.showQr || event.autoOpenQr) {
            root_view?.qrButton?.visibility = View.VISIBLE
        } else {
            root_view?.qrButton?.visibility = View.GONE
        }

        if (event.autoLoginAsGuest) {
            // When registration is not available, the account button is hidden before the guest
            // login starts.
            if (!event.registrationAvailable) {
                root_view?.alreadyAccount?.visibility = View.GONE

            }
            when {
                // The global flag lets the guest login start only once; a later delivery of the
                // sticky event skips this branch.
                !AppController.disableAutoLogin -> {
                    loginGuestOnlyApp()
                    AppController.disableAutoLogin = true
                }
            }
        } else {
            if (event.registrationAvailable) {
                // Show registration button and wait for user to select
            } else {
                // Start the login form screen
                startActivity(Intent(activity, EventInsightiLoginFormActivity::class.java))
                // Finishing the activity removes this screen from the back stack after the form
                // opens.
                activity.finish()
            }
        }
    }

    override fun noAutologin() {
        super.noAutologin()
        // Startup responses reach this fragment only after the base class gives up on auto login.
        EventBus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
        // Sent on every start, so returning to the fragment requests startup data again.
        RestClient.statupRequest()
    }

    override fun performAutoLogin() {
        // The debug extra replaces the normal auto login and first forgets the session. "user"
        // sends debug_user and debug_pass, with a missing value becoming an empty string.
        // "disable" and unknown values start no login at all.
        if (intent.hasExtra("debug_autologin")) {
            SessionManager.getInstance().forgetSession()
            when (intent.getStringExtra("debug_autologin")) {
                "guest" -> loginGuestOnlyApp()
                "user" -> RestClient.defaultConnection.loginWithCredentials(intent.getStringExtra("debug_user")
                        ?: "",
                        intent.getStringExtra("debug_pass") ?: "",
                        defaultRestResponseCallback(R.string.app_login_busy_normal))
                "disable" -> {
                }
            }
        } else {
            super.performAutoLogin()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

}
