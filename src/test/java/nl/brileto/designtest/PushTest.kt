/*
 * Feeds push messages straight into the onMessageReceived method of FirebaseReceiver, which
 * Robolectric builds as a service, with the data given as key/value pairs. With the main activity
 * in front, a link in the push opens at once. With the activity paused, a notification is posted
 * instead. Its content intent, run through LoginActivity and then MainActivity, opens the link on
 * the given tab and clears the notification. The last test sends an FCM token through RestClient
 * and waits for the answer.
 */
package nl.brileto.designtest

import android.app.NotificationManager
import android.content.Intent
import androidx.core.os.bundleOf
import com.google.firebase.messaging.RemoteMessage
import nl.brileto.designtest.utilities.Try
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Created on first use, which comes after each test has logged in.
     */
    private val receiver by lazy { Robolectric.setupService(FirebaseReceiver::class.java) }

    private fun push(vararg data: Pair<String, String>) = receiver.onMessageReceived(RemoteMessage(bundleOf(*data)))

    @Test
    fun pushWithLinkOpensItOnTheScreenInFront() {
        val main = loggedInMain().get()
        push("title" to "Nieuw", "link" to "intern-link:v3/view/profile")
        waitUntil { "Naam" in main.page() }
        main.onBackPressed()
        waitUntil { "Hallo Demo Gebruiker!" in main.page() }
    }

    @Test
    fun pushInTheBackgroundShowsANotificationThatOpensItsLinkAndTab() {
        // Pausing the activity puts the app in the background, so the push must become a
        // notification.
        loggedInMain().pause()
        push("title" to "Nieuw", "message" to "Bekijk je profiel", "link" to "intern-link:v3/view/profile", "tab" to "2")
        val notifications = shadowOf(receiver.getSystemService(NotificationManager::class.java))
        val notification = notifications.allNotifications.single()
        assertEquals("Nieuw", shadowOf(notification).contentTitle)
        // The notification's intent starts LoginActivity, which is expected to hand on to the next
        // screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        var next: Intent? = null
        // Waits until LoginActivity starts the next activity, and keeps its intent.
        waitUntil { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitUntil { "Naam" in main.page() }
        // The tab value "2" from the push selects the third tab, counting from zero.
        assertEquals(2, main.tabManager.currentTabIndex)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun tokenStoreWithoutABaseAddressGoesToTheServer() {
        loggedInMain()
        var stored: Try<JSONObject>? = null
        // The arguments carry only the token and no base address. The callback must still receive
        // a success whose status is 1.
        RestClient.containerGCMRequest(arguments = RestClient.defaultArguments().apply { put("fcm_token", "token-1") }) { stored = it }
        waitUntil { stored != null }
        assertEquals(1, (stored as Try.Success).value.getInt("status"))
    }
}
