/*
 * Tests developer-facing behaviour. One test checks that a test-loop link saves a screenshot for
 * each widget type into a "tests" folder on external storage. Two tests check that a typed
 * password never shows up in the Android log or the Sentry breadcrumbs, whether it is sent from
 * the login screen or as a page's GET parameter. Each test waits for a visible outcome before it
 * inspects files or logs.
 */
package nl.brileto.designtest

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import io.sentry.Sentry
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.widgets.input.InputEditTextWidget
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeveloperTest {
    @Test
    fun testLoopShootsEachGroupOfThePage() {
        val main = loggedInMain().get()
        // The link below is handed to the current active page, so that page must exist and have
        // its page data before the call.
        waitUntil { main.bigFragmentManager.getCurrentActive()?.getPage() != null }
        // A link with the test-loop: scheme is passed in as though a widget had asked to navigate.
        main.bigFragmentManager.getCurrentActive()!!.widgetRequestsNavigationToLinkWithoutWidget(Link.applyString("test-loop:v3/view/home"), true)
        val shots = File(Environment.getExternalStorageDirectory(), "tests")
        // Each poll advances the main looper by half a second so the loop can move on; the
        // checkbox widget's screenshot marks that the loop has reached that point.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            File(shots, "widget_input_edit_checkbox_widget.jpg").exists()
        }
        assertTrue(File(shots, "widget_text_field_widget.jpg").exists())
    }

    @Test
    fun passwordStaysOutOfTheLogsAndErrorReports() {
        // Backend.server is referenced before the login screen is built, so the test backend is in
        // place when the login request goes out.
        Backend.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.username).setText("demo")
        login.findViewById<EditText>(R.id.password).setText("geheim123")
        login.findViewById<View>(R.id.loginButton).performClick()
        // An alert dialog marks that the login answer has arrived, so the logs and breadcrumbs are
        // complete when they are checked.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertTrue(ShadowLog.getLogs().none { "geheim123" in it.msg })
        assertTrue(Sentry.getContext().breadcrumbs.none { "geheim123" in it.message.orEmpty() })
    }

    @Test
    fun aPasswordSentAsTheFirstParameterStaysOutOfTheErrorReports() {
        val page = loggedInMain().get().openPage("v3/view/password")
        page.mainViewOf<InputEditTextWidget>().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).apply {
            window!!.decorView.editTexts().first().setText("geheim123")
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        page.view!!.click("Controleren") // a GET with the page's fields: ?password=...&version=...
        waitUntil { "Sterk genoeg" in page.view!!.texts() }
        // The password is the first query parameter, so "&" follows it; in the breadcrumb it must
        // appear as __HIDDEN__ and never as the typed value.
        assertTrue(Sentry.getContext().breadcrumbs.any { "?password=__HIDDEN__&" in it.message.orEmpty() })
        assertTrue(Sentry.getContext().breadcrumbs.none { "geheim123" in it.message.orEmpty() })
    }
}
