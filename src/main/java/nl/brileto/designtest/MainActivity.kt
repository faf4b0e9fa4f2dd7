/*
 * Hosts the signed-in main screen. It reads the authentication result from the launching intent,
 * builds the bottom tab bar from that result's tabs, and creates one PageFragment per tab the
 * first time the tab is opened. Each fragment is cached by tab index, so selecting the tab again
 * reuses it, and reselecting with reload refreshes it. Without an authentication result it sends
 * the user to LoginActivity and finishes. While resumed it registers with EventBus, runs the
 * online-status timer and shake detector, and fetches open-app actions that update tab badges;
 * onPause stops the timer, the shake detector and the EventBus subscription. Back handling closes
 * a bottom sheet, then the drawer, then the top page, and falls back to tab 0 before finishing.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.SensorManager
import android.os.Bundle
import android.os.PersistableBundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.seismic.ShakeDetector

import nl.brileto.designtest.activities.EIQRPopupActivity
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.chat.utilites.OnlineStatusTimer
import nl.brileto.designtest.elements.CustomBottomBar
import nl.brileto.designtest.extensions.getAuthenticationResult
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getOptionalInt
import nl.brileto.designtest.extensions.putAuthenticationResult
import nl.brileto.designtest.extensions.putLink
import nl.brileto.designtest.extensions.putPage
import nl.brileto.designtest.extensions.putParentNode
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.loginfragments.BaseLoginFragment
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.ImageUploadPubSub
import nl.brileto.designtest.utilities.LocaleOverrule
import nl.brileto.designtest.utilities.ScreenshotDetector
import nl.brileto.designtest.utilities.datastructures.TabDescription
import nl.brileto.designtest.utilities.events.CheckIfAppIsOnlineBroadcast
import nl.brileto.designtest.utilities.events.OnResume

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MainActivity : BaseActivity() {

    /**
     * Cache of created tab fragments, keyed by bottom-bar index. Only changeFragment fills it,
     * creating an entry on first selection and reusing it afterwards, so a tab's fragment survives
     * switching away and back.
     */
    var tabs: MutableMap<Int, PageFragment> = mutableMapOf()

    /** The tabs as the bottom bar shows them (its indexes), set by [setTabs] */
    private var shownTabs = listOf<TabDescription>()

    /**
     * Stack of visible page fragments. changeFragment replaces its content and back handling pops
     * it. Shakes, unhandled activity results and open-app actions go to its current top fragment.
     */
    val bigFragmentManager: BigFragmentManager = BigFragmentManager(this)

    /**
     * Set once in onCreate from the intent. Null means there is no session, and onCreate then
     * redirects to login; the tab callbacks registered in onCreate use !! only on the path where
     * it is non-null.
     */
    var authenticationResult: AuthenticationResult? = null
        private set

    private val onlineStatusTimer = OnlineStatusTimer()

    private val detector = ScreenshotDetector()

    /**
     * Fires on a device shake while started, which is between onResume and onPause. If a page is
     * on top and the session defines an onShake link, that link is opened from the top fragment;
     * otherwise the shake is only logged.
     */
    private val shakeDetector = ShakeDetector {
        val top = bigFragmentManager.getCurrentActive()
        if (top != null) {
            val openlink = authenticationResult?.onShake
            if (openlink != null && openlink.isDefined()) {
                AlmaLog.d("Open link $openlink")
                top.widgetRequestsNavigationToLinkWithoutWidget(openlink, true)
            }
        }
        AlmaLog.d("Shake shake ")
    }

    var bottomSheetUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applied before setContentView below, so the layout is inflated after the locale change.
        LocaleOverrule.setLocale(this)

        AlmaLog.d("FCM TOKEN RE CREATE")

        // The token arrives asynchronously and does not hold up the rest of onCreate. A failed
        // task is only logged, and a null result is logged as an error instead of being stored.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                AlmaLog.d("Fetching FCM registration token failed")
                AlmaLog.e(task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            if (token != null) {
                FirebaseReceiver.storeFcmToken(token)
            } else {
                AlmaLog.e(Exception("NO FCM TOKEN"))
            }
        })

        authenticationResult = intent.getAuthenticationResult()

        if (authenticationResult != null) {
            setContentView(R.layout.main_slider)


            // Both extras come from startNewMainActivity. A non-blank open_link replaces the
            // session's open_page with the parsed link; a null or blank value leaves open_page as
            // it was.
            var tabindex = intent.getIntExtra("open_tab", 0)
            val openlink = intent.getStringExtra("open_link")

            if (openlink!=null && !openlink.isBlank()) {
                authenticationResult!!.open_page = Link.applyString(openlink)
            }

            setTabs(authenticationResult!!)
            // Clamped against shownTabs, not the session's raw tab list, because setTabs may
            // filter tabs out; for example, open_tab 5 with 3 shown tabs becomes 0.
            if (tabindex < 0 || tabindex >= shownTabs.size) tabindex = 0
            // The first callback opens a tab without refreshing. The second runs on reselecting a
            // tab and passes is_reload = true, so a cached fragment calls refreshPage.
            tabManager.setTabCallback(
                    // Open tab
                    { tabindex -> this.changeFragment(tabindex,authenticationResult!!, false) },
                    // Reopen tab
                    { tabindex -> this.changeFragment(tabindex,authenticationResult!!,true) })
            tabManager.selectAndOpenTab(tabindex, false)

            // If the bar's callback already built this tab's fragment, this call finds it in tabs
            // and reuses it instead of creating a second one.
            changeFragment(tabindex,authenticationResult!!, false)

            // The drawer is unlocked only when AppController.is_eventinsight is set or the
            // session's topLeftMenu is true. Otherwise it is locked closed, so swiping cannot open
            // it.
            if (AppController.is_eventinsight || authenticationResult!!.topLeftMenu) {
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

                authenticationResult?.navigation?.let{
                    createNavigationDrawer(it)
                }
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            downloadJSONService()

            if (AppController.is_vindicat)
                detector.start(this)

        } else {
            // Any pending open_link is carried over to the login screen. This activity then
            // finishes, so back does not return to a main screen that has no session.
            val loginIntent = Intent(this, LoginActivity::class.java)
            intent?.getStringExtra("open_link")?.let { loginIntent.putExtra("open_link", it) }
            loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

            startActivity(loginIntent)
            AlmaLog.d("Returning to login page")
            finish()
        }

    }

    /**
     * Starts an offline download for each URL the session provides; a null URL skips that
     * download.
     */
    private fun downloadJSONService() {
        authenticationResult?.offlineUrl?.let{ Async.startMainOfflineDownloadTask(it)}
        authenticationResult?.offlineImageUrl?.let{ Async.startMainOfflineImageDownloadTask(it)}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Same condition as the start call in onCreate, so the detector is stopped only if it was
        // started.
        if (AppController.is_vindicat) {
            detector.stop()
        }
    }


    /**
     * A tap outside the focused EditText clears its focus, hides the keyboard and moves focus to
     * the coordinator root. Only ACTION_DOWN is checked, so a gesture is judged by where it
     * begins, and the event is always dispatched normally afterwards.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val outRect = android.graphics.Rect()
                view.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    view.clearFocus()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                    findViewById<CoordinatorLayout>(R.id.coordinator_root_holder).requestFocus()
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Known request codes go to the helper that started that flow. Any other result goes to
        // the top page fragment, and super is called for every code.
        when (requestCode) {
            EIQRPopupActivity.QR_SCAN_CODE -> EIQRPopupActivity.handleOnActivityResult(requestCode, resultCode, data,this)
            EIQRScanner.QR_BROADCAST_SCAN_CODE -> EIQRScanner.handleOnBroadcastActivityResult(requestCode, resultCode, data, this)
            ImageUploadPubSub.IMAGE_RETURN_CODE -> ImageUploadPubSub.handleAfterPickStartCrop(requestCode,resultCode,data,this)
            ImageUploadPubSub.IMAGE_CROP_CODE -> ImageUploadPubSub.postCropImageUpload(data,resultCode,this)
            else -> bigFragmentManager.getCurrentActive()?.onActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * EventBus delivers this on the main thread, and only while this activity is registered
     * (onResume to onPause); it just runs the event's callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun broadcastOnlineCheck(event: CheckIfAppIsOnlineBroadcast) {
        AlmaLog.d(" APP IS ONLINE $event")
        event.callback.invoke()
    }

    override fun onPause() {
        super.onPause()

        // Undoes the matching onResume steps, so the sensor listener, EventBus subscription and
        // timer do not run while the activity is paused.
        shakeDetector.stop()
        EventBus.getDefault().unregister(this)
        onlineStatusTimer.stop()
    }

    override fun onResume() {
        onlineStatusTimer.start()
        // Registration comes before OnResume(this) is posted, and the matching unregister is in
        // onPause.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(OnResume(this))

        // Runs on every resume. Each action's link url is split at ":" into a type and an
        // argument; for example, "intern-update-tab-badge:2" with badge 4 sets badge 4 on tab 2.
        // The badge is optional and may be passed as null.
        RestClient.reliableConnection.get("/v3/view/openapp", FormData(), object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                if (response.has("actions")) {

                    val actions = response.getJSONObjectArray("actions")
                    for (action in actions) {
                        val link = action.getJSONObject("link")
                        val url = link.getString("url").split(":")
                        val type = url[0]
                        val navigation = url[1]

                        if (type == "intern-update-tab-badge") {
                            val badge = link.getOptionalInt("badge")
                            setTabBadge(navigation.saveTransformToInt(0),badge)
                        }
                    }

                    // After badges are applied, the whole response goes to the top page fragment;
                    // this happens only when "actions" is present.
                    bigFragmentManager.getCurrentActive()?.handleOptionalActionFromJson(response)
                }

            }

            override fun fail(error: Exception) {
                AlmaLog.e(error)
            }
        })

        // Shake detection restarts on each resume and is stopped in onPause.
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shakeDetector.start(sensorManager)

        // A failure here is logged and swallowed, so it cannot abort onResume.
        try {
            FirebaseReceiver.removePushMessages(this)
        } catch (e: Exception) {
            AlmaLog.e(e)
        }

        super.onResume()
    }


    /**
     * Shows the session's navigation page in a drawer PageFragment with index -1, marked as a sub
     * page. Every link tapped inside it first passes through the interceptor, which calls
     * selectAndPaintView(6) and closes the drawer. Under the same condition that unlocks the
     * drawer, it marks the link isTopFromNavigation, then returns the link so navigation
     * continues.
     */
    private fun createNavigationDrawer(nav: Page) {
        val args = Bundle()
        nav.is_sub_page = true
        args.putPage(nav)
        args.putParentNode(authenticationResult)

        val pageFragment = PageFragment.newInstance(this, -1)
        pageFragment.retainInstance = true
        pageFragment.hideNavigation = true
        pageFragment.shouldInvokeActionsDirect = true
        pageFragment.isNavigationDrawer = true
        pageFragment.setLinkInterceptor { link ->
            tabManager.selectAndPaintView(6)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

            if (AppController.is_eventinsight || authenticationResult?.topLeftMenu == true) {
                link.isTopFromNavigation = true
            }
            link
        }

        pageFragment.arguments = args
        supportFragmentManager.beginTransaction().add(R.id.left_drawer, pageFragment).addToBackStack(null).commit()
    }

    /**
     * On first use, the tab is read from shownTabs at that index; index 0 falls back to
     * fallbackTab when no tabs exist. Tab 0, or a tab whose url is "page", gets the session page.
     * An intern-action "navigation" tab gets the navigation page if one exists; any other tab
     * receives only its link.
     */
    private fun changeFragment(index: Int, authenticationResult: AuthenticationResult, is_reload: Boolean) {
        val selectedFragment = tabs[index]

        if (selectedFragment == null) {
            val args = Bundle()
            var tab = shownTabs.getOrNull(index)
            if (tab == null && index == 0) {
                tab = fallbackTab()
            }

            if (tab != null) {
                if (index==0 || tab.link.url == "page") {
                    args.putPage(authenticationResult.page)
                } else if (tab.link.equalsType(Link.Types.InternActionLink)
                        && tab.link.url == "navigation") {
                    authenticationResult.navigation?.let {
                        args.putPage(it)
                    }
                }
                args.putLink(tab.link)
                args.putParentNode(authenticationResult)

                val newFragment = PageFragment.newInstance(this, index)
                newFragment.retainInstance = true

                newFragment.arguments = args

                // Stored before it is shown, so the next selection of this index takes the reuse
                // branch.
                tabs[index] = newFragment
                tabs[index]?.let {
                    bigFragmentManager.replace(it,BigFragmentManager.Animation.FADE)
                    it.onResume()
                }
            } else {
                // Reached only for an index above 0 that shownTabs lacks, since index 0 always
                // gets the fallback. The session is forgotten and login starts in a cleared task.
                SessionManager.getInstance().forgetSession()
                Toast.makeText(this, "Error: No tabs found", Toast.LENGTH_SHORT).show()

                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                startActivity(intent)
                AlmaLog.e(Exception("Tab not found $index"))
            }
        } else {
            bigFragmentManager.replace(selectedFragment,BigFragmentManager.Animation.FADE)
            selectedFragment.onResume()

            if (is_reload) selectedFragment.refreshPage()
        }

    }

    /**
     * Gives a session with no tabs a single intern-action:page tab, so index 0 still opens the
     * session page. The JSON text is parsed, serialised and parsed again before TabDescription
     * receives it.
     */
    private fun fallbackTab(): TabDescription {
        val json = "{\"link\":{\"url\":\"intern-action:page\"}}"
        return TabDescription(JSONObject(
                JSONObject(json).toString()
        ))
    }

    /**
     * Called with the tab index and optional badge taken from the open-app response.
     */
    fun setTabBadge(tab: Int, value: Int?) {
        tabManager.setBadge(tab, value)
    }

    override fun onTrimMemory(level: Int) {
        when (level) {
            // Caches are cleared only at the running-low and running-critical levels; every level
            // is still passed to super.
            TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_RUNNING_CRITICAL -> AppController.instance?.clearAllCaches()
        }
        super.onTrimMemory(level)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE")
        super.onSaveInstanceState(outState, outPersistentState)
    }

    /**
     * A closed bottom sheet consumes the action. Otherwise the top page is closed only when
     * bigFragmentManager reports that it is not the last one on the stack; if it is the last,
     * nothing happens.
     */
    fun onBackOfAction() {
        if (DialogManager.closeIfBottomSheet()) {
            return
        }

        if (!bigFragmentManager.isLastOnStack()) {
            closePageOnTopOrCloseApplication()
        }
    }

    /**
     * Order of precedence: bottom sheet, then the open drawer, then the page stack.
     */
    override fun onBackPressed() {
        if (DialogManager.closeIfBottomSheet()) {
            return
        }

        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

        } else {
            closePageOnTopOrCloseApplication()
        }
    }


    fun closePageOnTopOrCloseApplication() {
        // A false result from popTop means nothing was popped. On tab 0 the activity then
        // finishes; on any other tab it switches to tab 0, so back from another tab's root first
        // returns to tab 0.
        if (!bigFragmentManager.popTop()) {
            if (tabManager.currentTabIndex == 0) {
                AlmaLog.d("finish")
                finish()
            } else {
                selectTab(0)
            }
        }
    }

    /**
     * Looked up on every access, so it works only after setContentView has inflated main_slider.
     */
    val tabManager: CustomBottomBar get() = findViewById(R.id.bottom_custom_buttons)

    /**
     * Errors from the bar are logged and not rethrown.
     */
    fun selectTab(index: Int) {
        try {
            tabManager.selectAndOpenTab(index, true)
        } catch (e: Exception) {
            AlmaLog.e(e)
        }
    }


    fun setTabs(authenticationResult: AuthenticationResult) {
        var tabs = authenticationResult.tabs

        // When is_eventinsight is set, the drawer is unlocked and shows the navigation page, so
        // the intern-action "navigation" tab is dropped from the bar.
        if (AppController.is_eventinsight) {
            tabs = tabs.filterNot {
                it.link.equalsType(Link.Types.InternActionLink) && it.link.url == "navigation"
            }
        }
        // Kept so that the bar's indexes, changeFragment and the clamp in onCreate all refer to
        // the same filtered list.
        shownTabs = tabs

        val bottombar = tabManager

        // The bar is shown only with two or more tabs. With one tab or none it is hidden, and no
        // colours are applied.
        if (tabs.size > 1) {
            bottombar.icon_highlight = AppColor.selectedIconColor(authenticationResult)
            bottombar.icon_lowlight = AppColor.deselectedIconColor(authenticationResult)
            bottombar.background_highlight = AppColor.selectedTabBackgroundColor(authenticationResult)
            bottombar.background_lowlight = AppColor.deselectedTabBackgroundColor(authenticationResult)

            // The lowlight background serves as the bar colour, and its inverse is passed as the
            // second colour.
            bottombar.setColor(bottombar.background_lowlight,bottombar.background_lowlight.inverseColor())

            bottombar.updateButtons(tabs)
            bottombar.show()
        } else {
            bottombar.hide()
        }
    }

    companion object {
        /**
         * Clears the task so the new MainActivity becomes its root, and puts the session into the
         * intent. The session is also recorded as logged in before the activity starts. openTab
         * defaults to 0; passing null omits the extra, which onCreate also reads as 0.
         */
        fun startNewMainActivity(activity: Activity, authenticationResult: AuthenticationResult, openLink: String? = null, openTab: Int? = 0) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putAuthenticationResult(authenticationResult)
            BaseLoginFragment.LoginFragment.setLoggedIn(authenticationResult)

            openLink?.let {
                intent.putExtra("open_link", it)
            }

            openTab?.let {
                intent.putExtra("open_tab", it)
            }

            activity.startActivity(intent)
        }
    }

}
