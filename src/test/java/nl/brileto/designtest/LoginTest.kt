/*
 * Robolectric tests for the log-in routes of the app, each run from its first screen up to the
 * greeting on the main screen. The routes are the form, a stored token or stored answer, guest,
 * postal code, QR codes and links, a Facebook token, the container list and the debug popup. A
 * route starts by building LoginActivity or a form activity. The test then follows the activities
 * the app starts: started() takes their intents off the application's queue and start() builds
 * them, until home() sees the greeting for the user the backend answers with. The session lives in
 * the SessionManager singleton, while the static AppController.is_eventinsight flag and the
 * current Facebook AccessToken are put back in finally blocks.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.AccessToken
import nl.brileto.designtest.LoginActivity.FragmentTypes
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.activities.EventInsightContainerSearchActivity
import nl.brileto.designtest.activities.EventInsightiLoginFormActivity
import nl.brileto.designtest.loginfragments.ClassiLoginFragment
import nl.brileto.designtest.loginfragments.DefaultLoginFragment
import nl.brileto.designtest.loginfragments.EventInsightContainerFragment
import nl.brileto.designtest.loginfragments.EventInsightLoginFragment
import nl.brileto.designtest.loginfragments.GuestLoginFragment
import nl.brileto.designtest.loginfragments.MunicipalityLoginFragment
import nl.brileto.designtest.utilities.ConfigOverrideLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A getter, so each read returns the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // The value is unused; only the effect of reading Backend.server matters before each test.
        Backend.server
    }

    private fun open(type: FragmentTypes? = null, intent: Intent = Intent()): LoginActivity {
        // A null type leaves the intent as it is; otherwise the enum's name goes under
        // "debug_logintype".
        type?.let { intent.putExtra("debug_logintype", it.name) }
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /**
     * The activity is built from the intent the app started, so its extras carry over.
     */
    private fun <T : Activity> start(cls: Class<T>): T =
            Robolectric.buildActivity(cls, started(cls)).setup().get()

    /** The next started activity of [cls] (others are passed over) */
    private fun started(cls: Class<*>): Intent {
        var next: Intent? = null
        waitUntil {
            // The sequence empties the queue until it returns null, stopping early at the first
            // intent for cls; the intents passed over are dropped, including those in rounds that
            // find nothing.
            next = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            next != null
        }
        // The !! holds because the wait ends only once next is set.
        return next!!
    }

    /** The main screen that the log-in started, once it greets [name] */
    private fun home(name: String): MainActivity = start(MainActivity::class.java).also { main ->
        waitUntil { "Hallo $name!" in main.window.decorView.texts() }
    }

    private fun dialog(message: String): AlertDialog {
        // The message is compared as a String, since the dialog may hold other CharSequence types.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } == message }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Looks up the fragment in login_holder through the platform fragmentManager.
     */
    private fun LoginActivity.screen() = fragmentManager.findFragmentById(R.id.login_holder)

    private fun credentials(login: Activity, user: String, password: String) {
        login.type(R.id.username, user)
        login.type(R.id.password, password)
        login.click(R.id.loginButton)
    }

    @Test
    fun credentialsOpenTheHomePage() {
        credentials(open(), "demo", "demo")
        home("Demo Gebruiker")
        assertTrue(SessionManager.getInstance().hasToken())
    }

    // J1
    @Test
    fun theAppStartsWithItsClientPointedAtTheServer() {
        // Set when the app starts, before any log-in.
        assertEquals(app.getString(R.string.server_url), RestClient.baseUrl)
        assertEquals(DeviceID.uniqueID(app), RestClient.uniqueID)
    }

    // J2
    @Test
    fun theLogintypeExtraChoosesTheLoginScreen() {
        // With no extra, the default screen is shown.
        assertTrue(open().screen() is DefaultLoginFragment)
        val screens = mapOf(FragmentTypes.MUNICIPALITY to MunicipalityLoginFragment::class, FragmentTypes.CLASSI to ClassiLoginFragment::class,
                FragmentTypes.EVENTINSIGHT to EventInsightLoginFragment::class, FragmentTypes.EICONTAINER to EventInsightContainerFragment::class,
                FragmentTypes.GUEST to GuestLoginFragment::class)
        // Compares exact classes, so a subclass of the expected fragment would not pass.
        screens.forEach { (type, screen) -> assertEquals(screen, open(type).screen()!!::class) }
    }

    @Test
    fun aLaunchWithALinkLogsInFirstAndThenOpensIt() {
        // MainActivity is built without a session; the next line expects it to start
        // LoginActivity.
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("open_link", "intern-link:v3/view/profile")).setup()
        credentials(start(LoginActivity::class.java), "demo", "demo")
        // After the log-in, the MainActivity started next is expected to open the link it was
        // given.
        val main = start(MainActivity::class.java)
        waitUntil { "MIJN GEGEVENS" in main.window.decorView.texts() }
    }

    // J3
    @Test
    fun aStoredTokenLogsInAgainWithoutTheForm() {
        credentials(open(), "demo", "demo")
        home("Demo Gebruiker")
        // The second open() types nothing: the token stored by the first log-in must be enough.
        open()
        home("Demo Gebruiker")
    }

    @Test
    fun anUnknownTokenFallsBackToTheLoginForm() {
        SessionManager.getInstance().updateSession("onbekend")
        val login = open()
        // The negative button refuses to retry, which should clear the session.
        dialog("Je sessie is verlopen, log opnieuw in.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idles the main looper so the work posted by the click runs before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(SessionManager.getInstance().hasToken())
        assertTrue(login.screen() is DefaultLoginFragment)
    }

    @Test
    fun offlineTheStoredAnswerLogsInWithoutTheServer() {
        open(FragmentTypes.GUEST)
        home("Gast")
        // The server would refuse this token, so only the stored answer can log in.
        SessionManager.getInstance().updateSession("onbekend") // the server would refuse it
        online(app, false)
        open()
        home("Gast")
    }

    // J4
    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        credentials(open(), "demo", "fout")
        // The dialog shows the server's own message text.
        dialog("Onjuiste gebruikersnaam of wachtwoord.")
        assertFalse(SessionManager.getInstance().hasToken())
    }

    // J5
    @Test
    fun theGuestScreenLogsInAsGuest() {
        open(FragmentTypes.GUEST)
        home("Gast")
    }

    @Test
    fun forgotPasswordOpensTheResetPage() {
        // Built directly; the click is expected to start MainActivity on the reset page.
        Robolectric.buildActivity(EventInsightiLoginFormActivity::class.java).setup().get().click(R.id.passwordForgotten)
        val main = start(MainActivity::class.java)
        waitUntil { "Wachtwoord vergeten" in main.window.decorView.texts() }
    }

    // J6
    @Test
    fun theClassiScreenShowsTheSlidesAndLogsInWithAFacebookToken() {
        val slides = open(FragmentTypes.CLASSI).findViewById<ViewPager>(R.id.view_pager)
        // The pager is expected to hold 4 slides.
        assertEquals(4, slides.adapter!!.count)
        assertTrue("Welcome" in slides.texts())
        // A current Facebook token with a set issue date; the SDK keeps it globally until it is
        // set back to null.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", app.getString(R.string.facebook_app_id), "fb-1",
                null, null, null, null, null, java.util.Date(), null))
        try {
            open(FragmentTypes.CLASSI)
            // With the token set, the Classi screen is expected to log in by itself.
            home("Facebook")
        } finally {
            // Cleared so the global token does not reach later tests.
            AccessToken.setCurrentAccessToken(null)
        }
    }

    // J7
    @Test
    fun aPostalCodeLogsIn() {
        val login = open(FragmentTypes.MUNICIPALITY)
        // Typed with a space and in lower case; the greeting expected below is upper case without
        // the space.
        login.type(R.id.postalCode_field, "1234 ab")
        login.click(R.id.loginButton)
        home("1234AB")
    }

    @Test
    fun anUnknownPostalCodeShowsTheServersMessage() {
        val login = open(FragmentTypes.MUNICIPALITY)
        login.type(R.id.postalCode_field, "9999 ZZ")
        login.click(R.id.loginButton)
        dialog("Deze postcode is onbekend.")
    }

    // J8
    @Test
    fun aScannedQrCodeLogsIn() {
        val login = open()
        // Starts the scanner for a result; started() takes its intent off the queue, and
        // receiveResult hands LoginActivity the scanned text as if the scanner had returned it.
        EIQRScanner.startQRScanner(login, EIQRScanner.QR_SCAN_CODE)
        shadowOf(login).receiveResult(started(EIQRScanner::class.java), Activity.RESULT_OK, Intent().putExtra("return_data", "DEMO-QR-1"))
        home("Demo Gebruiker")
    }

    @Test
    fun aQrLinkLogsIn() {
        // A VIEW intent whose qr query parameter carries the code.
        open(intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/login?qr=DEMO-QR-1")))
        home("Demo Gebruiker")
    }

    @Test
    fun anUnknownQrCodeShowsTheServersMessage() {
        // Here the code arrives as a "qr" extra instead.
        open(intent = Intent().putExtra("qr", "ONBEKEND"))
        dialog("Deze QR-code is onbekend.")
    }

    // J9
    @Test
    fun theEventInsightScreenOpensTheFormWhichLogsIn() {
        open(FragmentTypes.EVENTINSIGHT)
        val form = start(EventInsightiLoginFormActivity::class.java)
        // The form offers the QR button on this route.
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.qrButton).visibility)
        credentials(form, "demo", "demo")
        home("Demo Gebruiker")
    }

    // J10
    @Test
    fun theContainerListsEnvironmentsAndOpensOne() {
        val list = open(FragmentTypes.EICONTAINER).findViewById<RecyclerView>(R.id.recycler_view)
        // The list fills once the server answers.
        waitUntil { list.texts().containsAll(listOf("Designtest", "Zomerfestival")) }
        list.click("Zomerfestival")
        val form = start(EventInsightiLoginFormActivity::class.java)
        credentials(form, "demo", "demo")
        home("Demo Gebruiker")
    }

    @Test
    fun theContainerSearchShowsTheServersResults() {
        val search = Robolectric.buildActivity(EventInsightContainerSearchActivity::class.java).setup().get()
        search.type(R.id.search_bar_text, "fest")
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.texts().containsAll(listOf("Zomerfestival", "Herfstfestival")) } // the second without a token
        assertFalse("Designtest" in list.texts())
    }

    // J11
    @Test
    fun theDebugPopupLogsInWithItsSettings() {
        // Saved so the change made through the popup does not reach later tests.
        val eventInsight = AppController.is_eventinsight
        try {
            val login = open()
            ConfigOverrideLogin(login).showPopup()
            val popup = ShadowAlertDialog.getLatestAlertDialog()
            popup.findViewById<EditText>(R.id.config_url_edit).setText(app.getString(R.string.server_url))
            popup.findViewById<EditText>(R.id.config_username).setText("demo")
            popup.findViewById<EditText>(R.id.config_password).setText("demo")
            // Selects by enum ordinal, so the spinner's items must be in FragmentTypes order.
            popup.findViewById<android.widget.Spinner>(R.id.config_login_page).setSelection(FragmentTypes.NORMAL.ordinal)
            popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            home("Demo Gebruiker")
        } finally {
            AppController.is_eventinsight = eventInsight
        }
    }

    @Test
    fun theDebugPopupsClearIconClearsOnlyWhenTapped() {
        ConfigOverrideLogin(open()).showPopup()
        // Runs the work posted while showing the popup before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val popup = ShadowAlertDialog.getLatestAlertDialog()
        val field = popup.findViewById<EditText>(R.id.config_username)
        // The field's position in the window, used as the origin of the taps.
        val at = IntArray(2).also { field.getLocationInWindow(it) }
        fun tap(x: Int) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Each tap is a down and an up event 5 px below the field's top, x px from its left
            // edge.
            popup.window!!.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, (at[0] + x).toFloat(), at[1] + 5f, 0))
        }
        field.setText("demo")
        // compoundDrawables[2] is the right-hand icon; for a 500 px field with a 48 px icon this
        // taps at x = 442, just left of it.
        tap(field.width - field.compoundDrawables[2].bounds.width() - 10) // beside the icon
        assertEquals("demo", field.text.toString())
        // For the same 500 px field this taps at x = 495, inside the icon.
        tap(field.width - 5) // on it
        assertEquals("", field.text.toString())
    }

    @Test
    fun aScannedConfigurationLogsIn() {
        val eventInsight = AppController.is_eventinsight
        try {
            val login = open()
            EIQRScanner.startQRScanner(login, EIQRScanner.QR_BROADCAST_SCAN_CODE)
            // Uri.encode percent-encodes the server URL so its characters do not split the
            // query-style fields.
            val config = "base_url=" + Uri.encode(app.getString(R.string.server_url)) + "&login_screen=default&username=demo&password=demo"
            shadowOf(login).receiveResult(started(EIQRScanner::class.java), Activity.RESULT_OK, Intent().putExtra("return_data", config))
            home("Demo Gebruiker")
        } finally {
            AppController.is_eventinsight = eventInsight
        }
    }

    @Test
    fun aFailedAutoLoginAfterTheScreenClosedShowsNothing() {
        // An unknown token makes the log-in screen try an automatic log-in.
        SessionManager.getInstance().updateSession("onbekend")
        val closed = CountDownLatch(1)
        var answered = false
        // Set by any finished request whose URL contains "authenticate".
        AppController.instance!!.requestQueue.addRequestFinishedListener<Any> { if ("authenticate" in it.url) answered = true }
        // a server that refuses the session once the screen is closed
        withOwnServer({ ex ->
            closed.await()
            val refused = """{"status": 2, "message": "Je sessie is verlopen, log opnieuw in."}""".toByteArray()
            // The content length is the byte count of the body; use closes the stream, which ends
            // the response.
            ex.sendResponseHeaders(200, refused.size.toLong())
            ex.responseBody.use { it.write(refused) }
        }) {
            Robolectric.buildActivity(LoginActivity::class.java).setup().pause().stop().destroy()
            closed.countDown()
            // Nothing is asserted afterwards; the test passes if the refusal is handled after
            // destroy() without throwing.
            waitUntil { answered }
        }
    }
}
