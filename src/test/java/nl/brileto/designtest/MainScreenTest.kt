/*
 * Robolectric tests for the main screen: tab clicks and badges, the drawer, the back button,
 * shaking, server translations, the debug locale, and answers from the log-in that change the tabs
 * or the style. Most tests use the screen from loggedInMain() and wait for a page's texts.
 * mainWith() instead edits the stored log-in answer and builds a second MainActivity from it, so a
 * test can change the tabs or style without the backend. The drawer needs settle() after each open
 * or close, since the shown code drives its slide by hand.
 */
package nl.brileto.designtest

import android.content.Intent
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.util.ReflectionHelpers
import nl.brileto.designtest.extensions.putAuthenticationResult
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.utilities.LocaleOverrule
import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /** Runs the drawer's slide to its end, frame by frame (Robolectric draws no frames). */
    private fun DrawerLayout.settle() = repeat(50) {
        // 50 steps of 20 ms give 1 s of looper time; each computeScroll moves the drawer by the
        // time just passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        computeScroll()
    }

    /** A main screen for the log-in's answer as [change] alters it. */
    private fun mainWith(change: JSONObject.() -> Unit): MainActivity {
        // Called for its log-in only, so the stored answer exists; its controller is not used.
        loggedInMain()
        // apply edits the stored JSONObject in place; the !! requires an answer stored by the
        // log-in.
        val answer = SessionManager.getInstance().getAuthenticate()!!.apply(change)
        return Robolectric.buildActivity(MainActivity::class.java, Intent().apply { putAuthenticationResult(AuthenticationResult(answer, null)) }).setup().get()
    }

    @Test
    fun tabsOpenTheirPages() {
        val main = loggedInMain().get()
        val bar = main.tabManager
        // Child 1 is the second tab.
        bar.getChildAt(1).performClick()
        waitUntil { "Naam" in main.page() }
        bar.getChildAt(0).performClick()
        waitUntil { "Hallo Demo Gebruiker!" in main.page() }
        // After going back to the first tab, the header shows that tab's title.
        assertEquals("Home", main.top().findViewById<TextView>(R.id.header_title).text)
    }

    @Test
    fun openappOnResumeSetsTheTabBadges() {
        val main = loggedInMain().get()
        // Child 2 is the third tab; its texts must include the badge count "2".
        waitUntil { "2" in main.tabManager.getChildAt(2).texts() }
    }

    @Test
    fun drawerLinkReplacesTheStack() {
        val main = loggedInMain().get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // On the first page with nothing stacked, this header button opens the drawer.
        main.top().findViewById<View>(R.id.header_back_img_holder).performClick()
        drawer.settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        main.findViewById<View>(R.id.left_drawer).click("Profiel")
        waitUntil { "Naam" in main.page() }
        drawer.settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The drawer link replaces the stack, so no pages are left stacked.
        assertFalse(main.bigFragmentManager.hasItemsOnStack())
    }

    @Test
    fun backClosesTheDrawerThenGoesToTheFirstTabThenCloses() {
        val main = loggedInMain().get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        drawer.settle()
        // The first back only closes the drawer.
        main.onBackPressed()
        drawer.settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        main.tabManager.getChildAt(1).performClick()
        waitUntil { "Naam" in main.page() }
        // The back from the second tab goes to the first tab rather than closing.
        main.onBackPressed()
        waitUntil { "Hallo Demo Gebruiker!" in main.page() }
        assertEquals(0, main.tabManager.currentTabIndex)
        // Back on the first tab finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun shakingOpensTheShakeLink() {
        val controller = loggedInMain()
        val main = controller.get()
        val sensors = main.getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        // The sensor was added after setup, so pausing and resuming lets the activity register for
        // it.
        controller.pause().resume()
        // Five readings of 30 on the x axis, 100 ms apart (timestamps are in nanoseconds: i ×
        // 100,000,000).
        repeat(5) { i ->
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(30f, 0f, 0f))
                    .setTimestamp(i * 100_000_000L).build())
        }
        waitUntil { "Naam" in main.page() }
    }

    @Test
    fun serverTranslationsReplaceTheAppsTexts() {
        val main = loggedInMain().get()
        main.tabManager.getChildAt(2).performClick()
        waitUntil { "Borrel" in main.page() }
        main.top().findViewById<View>(R.id.header_right_search_holder).performClick()
        // The hint comes from the server's translations, not from the app's resources.
        waitUntil { main.top().findViewById<EditText>(R.id.header_search_field).hint == "Zoek in Designtest" }
    }

    @Test
    fun debugLocaleSetsTheLanguageSentToTheServer() {
        val before = Locale.getDefault()
        try {
            loggedInMain { putExtra("debug_locale", "nl_NL") }
            // The debug locale is expected to be sent as "lang" with every request.
            assertEquals("nl_NL", RestClient.defaultArguments().get("lang"))
        } finally {
            // The override is kept in a static field, so clearing it and the default locale keeps
            // later tests in their own language.
            ReflectionHelpers.setStaticField(LocaleOverrule::class.java, "sLocale", null)
            Locale.setDefault(before)
        }
    }

    @Test
    fun eventInsightBarOpensTheTabItShowsWhenTheNavigationTabIsLeftOut() {
        val eventInsight = AppController.is_eventinsight
        try {
            AppController.is_eventinsight = true
            val main = mainWith {
                // Inserts a "Menu" tab with the navigation action at index 1, before the original
                // second and third tabs.
                val tabs = getJSONArray("tabs")
                put("tabs", JSONArray().put(tabs.get(0)).put(JSONObject("""{"title": "Menu", "link": {"url": "intern-action:navigation"}}"""))
                        .put(tabs.get(1)).put(tabs.get(2)))
            }
            // With is_eventinsight set, the bar leaves out the navigation tab, so child 1 is the
            // original second tab.
            main.tabManager.getChildAt(1).performClick()
            waitUntil { "Naam" in main.page() }
        } finally {
            AppController.is_eventinsight = eventInsight
        }
    }

    @Test
    fun pageHeaderTakesTheInvertedHeaderOfTheApp() {
        // The flag is given as the string "1".
        val main = mainWith { getJSONObject("style").put("inverted_header", "1") }
        waitUntil { "Hallo Demo Gebruiker!" in main.page() }
        // The inverted header is expected to turn the title black.
        assertEquals(Color.BLACK, main.top().findViewById<TextView>(R.id.header_title).currentTextColor)
    }
}
