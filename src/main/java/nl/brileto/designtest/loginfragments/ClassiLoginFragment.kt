/*
 * Builds a login screen that shows swipeable intro slides with a row of page dots. It also has a
 * button that opens a separate login-buttons activity and a button that starts a guest login.
 * onCreateView inflates the layout, wires the pager adapter and dot redraws, styles both buttons,
 * then calls performAutoLogin. performAutoLogin chooses a login path from debug intent extras or a
 * cached Facebook token, and otherwise defers to the base class. root_view keeps the inflated
 * layout so later callbacks (noAutologin, handleFailure and the token tracker) can reveal
 * relative_holder when no automatic login goes ahead.
 */
package nl.brileto.designtest.loginfragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.LoginPagesList
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.ClassiLoginButtonsActivity
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setGradientBackground
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setGradientBorder
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.LoginFunctions
import org.jetbrains.anko.margin

class ClassiLoginFragment: BaseLoginFragment() {

    /**
     * Set only when the cached token is expired; its callback stops tracking on the first token
     * change, whether or not the refresh succeeded.
     */
    var mAccessTokenTracker: AccessTokenTracker? = null
    /**
     * Null until onCreateView runs; kept so callbacks arriving after onCreateView returns can
     * still reach relative_holder.
     */
    var root_view: View? = null

    /**
     * Shared palette for slide text, the two buttons and the page dots.
     */
    companion object {
        val facebook_dark = AppColor("#4267B2")
        val facebook_light = AppColor("#4267B2")

        val background = AppColor("#f9f9ff")
        val white = AppColor("#FFFFFF")
        val orange = AppColor("#FFB400")
        val orange_dark = AppColor("#EE6352")
        val blue = AppColor("#2F4858")
        val circle_color = AppColor("#086788")
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        setStatusBar()
        // Inflated with no parent; the view is returned for the fragment host to attach.
        val layout = inflater!!.inflate(R.layout.login_classi2, null)
        root_view = layout
        layout.setBackgroundColor(background.toInt())

        val slides = LoginPagesList.getList(activity)

        // The cast requires view_page_holder to sit directly inside a RelativeLayout; a top margin
        // equal to the status bar height keeps the pager below that area.
        val params = layout.findViewById<LinearLayout>(R.id.view_page_holder).layoutParams as RelativeLayout.LayoutParams
        params.topMargin = getStatusBarHeight()
        AlmaLog.d("topmargin ${params.topMargin}")
        // Params are assigned back so the view lays itself out again with the new margin.
        layout.findViewById<LinearLayout>(R.id.view_page_holder).layoutParams = params



        layout.findViewById<ViewPager>(R.id.view_pager).adapter = MyPagerAdapter(activity, slides)
        // Only onPageSelected acts: each selection rebuilds the whole dot row with the new index
        // highlighted.
        layout.findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                createDots(slides.size, position, layout.findViewById(R.id.dots_view))
            }
        })

        // The starting page does not trigger onPageSelected, so dots for page 0 are drawn here.
        createDots(slides.size, 0, layout.findViewById(R.id.dots_view))

        layout.findViewById<TextView>(R.id.login_button).setBackgroundColor(white.toInt())
        layout.findViewById<TextView>(R.id.login_button).setTextColor(orange.toInt())
        // Opens a separate activity instead of logging in from this screen.
        layout.findViewById<TextView>(R.id.login_button).setOnClickListener {
            startActivity(Intent(activity, ClassiLoginButtonsActivity::class.java))
        }

        // Gradient runs from orange at offset 0 to orange_dark at offset 1.
        layout.findViewById<TextView>(R.id.register_button).setGradientBackground(listOf(orange.toInt(), orange_dark.toInt()),
                listOf(0f, 1f))
        layout.findViewById<TextView>(R.id.register_button).setTextColor(white.toInt())
        layout.findViewById<TextView>(R.id.register_button).setOnClickListener {
            // Starts a guest login rather than a registration flow.
            loginGuestOnlyApp()
        }

        // Runs after everything is wired, so failure and no-autologin paths can already show
        // relative_holder through root_view.
        performAutoLogin()

        return layout
    }

    override fun performAutoLogin() {
        // Debug extras take precedence over the cached-login check; the current session is
        // forgotten first, so a debug login starts from no session.
        if (intent.hasExtra("debug_autologin")) {
            SessionManager.getInstance().forgetSession()
            when (val autologinType = intent.getStringExtra("debug_autologin")) {
                "disable" -> {
                    // Autologin disabled
                }

                "guest" -> {
                    loginGuestOnlyApp()
                }

                "user" -> {
                    // The "user" type needs both debug_user and debug_pass extras; if either is
                    // absent, the !! operator throws.
                    RestClient.defaultConnection.loginWithCredentials(intent.getStringExtra("debug_user")!!, intent.getStringExtra("debug_pass")!!,
                            defaultRestResponseCallback(R.string.app_login_busy_normal))
                }

                else -> {
                    // Any other value only shows a toast, and only when loginActivity is non-null.
                    loginActivity?.let {
                        Toast.makeText(it, "Unknown Login type $autologinType", Toast.LENGTH_LONG).show()
                    }
                }
            }

        } else {
            // Check for cached login
            val accessToken = AccessToken.getCurrentAccessToken()

            if (accessToken != null) {
                // A valid token logs in at once; noAutologin is then called, which also reveals
                // relative_holder.
                if (!accessToken.isExpired) {
                    AlmaLog.d("Facebook user: https://www.facebook.com/${accessToken.userId}")
                    LoginFunctions.performFacebookLogin(activity, accessToken.userId, accessToken.token)
                    noAutologin()
                } else {
                    // The tracker is created before the async refresh starts, so the refresh
                    // result reaches its callback.
                    mAccessTokenTracker = object: AccessTokenTracker() {
                        override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken, currentAccessToken: AccessToken?) {
                            // Stop tracking whether the refresh succeeded or not
                            mAccessTokenTracker?.stopTracking()

                            // On success the refreshed token is used; on failure the error is
                            // logged, a toast is shown and the login controls are revealed.
                            if (currentAccessToken != null) {
                                LoginFunctions.performFacebookLogin(activity, currentAccessToken.userId, currentAccessToken.token)
                            } else {
                                AlmaLog.d("Facebook user: https://www.facebook.com/${oldAccessToken.userId}")

                                AlmaLog.e(java.lang.Exception("Could not refresh facebook token"))
                                Toast.makeText(activity, "Could not refresh facebook token", Toast.LENGTH_SHORT).show()
                                root_view?.findViewById<RelativeLayout>(R.id.relative_holder)?.visibility = View.VISIBLE
                                noAutologin()
                            }
                        }

                    }
                    // The refresh result arrives later through onCurrentAccessTokenChanged.
                    AccessToken.refreshCurrentAccessTokenAsync()
                }
            } else {
                // With no cached token, the base class decides what happens.
                super.performAutoLogin()
            }
        }
    }

    /**
     * Inflates a fresh page for each position and returns that view as its key, so
     * isViewFromObject is a plain identity check.
     */
    private inner class MyPagerAdapter(val context: Context, val slides: List<LoginPagesList.Slide>) : PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = context.inflate(R.layout.login_classi2_page)
            val slide = slides[position]

            view.findViewById<ImageHolder>(R.id.image).setImageResource(slide.image)
            view.findViewById<TextView>(R.id.title).text = slide.title
            view.findViewById<TextView>(R.id.title).setTextColor(blue.toInt())
            view.findViewById<TextView>(R.id.text).text = slide.text
            view.findViewById<TextView>(R.id.text).setTextColor(blue.toInt())
            view.setBackgroundColor(slide.background.toInt())

            // ViewPager expects instantiateItem to add the page to the container itself.
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return slides.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Reverses the addView from instantiateItem; obj is the view that instantiateItem
            // returned.
            container.removeView(obj as View)
        }
    }

    /**
     * Clears and recreates every dot on each call. For example, count 3 with active 1 gives
     * outlined, filled, outlined.
     */
    fun createDots(count: Int, active: Int, layout: LinearLayout) {
        layout.removeAllViews()

        // Dots are 15dp square with a 5dp margin on every side, converted to pixels for this
        // screen.
        val margin = layout.context.convertDpToPixel(5f)
        val dotSize = layout.context.convertDpToPixel(15f)

        for (i in 0 until count) {
            val dot = View(layout.context)
            val params = LinearLayout.LayoutParams(dotSize, dotSize)
            params.margin = margin
            dot.layoutParams = params

            // Starts from the circle drawable, whose fill and border are then replaced below.
            dot.background = ContextCompat.getDrawable(layout.context, R.drawable.cirle)

            // Draw circle
            if (i == active) {
                // The active dot is solid circle_color with a zero-width border; the others are
                // white with a circle_color border of width 4.
                dot.setGradientBackgroundColor(circle_color)
                dot.setGradientBorder(0, circle_color)
            } else {
                dot.setGradientBackgroundColor(AppColor.white())
                dot.setGradientBorder(4, circle_color)
            }


            layout.addView(dot)
        }
    }

    /**
     * Keeps the base behaviour, then reveals the login controls.
     */
    override fun noAutologin() {
        super.noAutologin()
        root_view?.findViewById<RelativeLayout>(R.id.relative_holder)?.visibility = View.VISIBLE
    }

    override fun handleFailure(error: java.lang.Exception) {
        // The controls are shown before delegating, so they are visible whatever the base handler
        // does next.
        root_view?.findViewById<RelativeLayout>(R.id.relative_holder)?.visibility = View.VISIBLE
        super.handleFailure(error)
    }


}
