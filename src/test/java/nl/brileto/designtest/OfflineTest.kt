/*
 * Checks that pages still show once the connection is cut. Each test logs in through loggedInMain
 * and runs named background work (main, images, preload) to completion with runWork. It then calls
 * offline, which passes false to online for the test application, before opening a tab or link.
 * The checks read the page text and the latest alert dialog. One test counts WorkManager work
 * tagged preload to see that reopening a page queues a new preload once its copy has aged. Another
 * sends the main download to a server that breaks off, then repeats it against Backend.server.
 */
package nl.brileto.designtest

import android.content.DialogInterface
import androidx.work.ListenableWorker.Result
import androidx.work.impl.WorkManagerImpl
import nl.brileto.designtest.utilities.Async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class OfflineTest {
    private fun offline() = online(RuntimeEnvironment.getApplication(), false)

    @Test
    fun downloadedPagesShowWithoutConnection() {
        val main = loggedInMain().get()
        // Both downloads must finish while still online, so the third tab can later be built from
        // what they stored.
        assertEquals(Result.success(), runWork("main"))
        assertEquals(Result.success(), runWork("images"))
        offline()
        main.tabManager.getChildAt(2).performClick()
        // Both texts must be on the page at once: the downloaded content together with the
        // no-connection notice.
        waitUntil { "Borrel" in main.page() && main.getString(R.string.app_error_no_connection) in main.page() }
    }

    @Test
    fun preloadedLinkShowsWithoutConnection() {
        val main = loggedInMain().get()
        assertEquals(Result.success(), runWork("preload"))
        offline()
        main.top().click("Mijn profiel")
        waitUntil { "Naam" in main.page() }
    }

    @Test
    fun withoutConnectionOrCopyTheDialogRetries() {
        val main = loggedInMain().get()
        offline()
        main.tabManager.getChildAt(1).performClick()
        // The second tab was neither downloaded nor preloaded, so offline it can only show the
        // no-connection message, here in a dialog.
        waitUntil { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == main.getString(R.string.app_error_no_connection) }
        // The test treats the positive button as the retry, and expects the profile text to appear
        // after it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { "Naam" in main.page() }
    }

    @Test
    fun aPreloadedLinkWhoseTimeHasComeIsPreloadedAgain() {
        val main = loggedInMain().get()
        val work = WorkManagerImpl.getInstance(main)
        // Counts every WorkInfo tagged preload that WorkManager returns, whatever its state.
        fun preloads() = work.getWorkInfosByTag("preload").get().size
        work.cancelAllWorkByTag("preload").result.get() // the home page's
        main.openPage("v3/view/elements")
        assertEquals(Result.success(), runWork("preload")) // the agenda, preloading since 2023
        // The count after the agenda's preload has run; only a later rise shows that a new preload
        // was queued.
        val queued = preloads()
        Thread.sleep(6000) // a copy is fetched again after 5 seconds at the earliest
        main.openPage("v3/view/elements")
        // Opening the same page once its copy is old enough must enqueue another preload.
        waitUntil { preloads() > queued }
    }

    @Test
    fun downloadThatBreaksOffLeavesTheCacheForTheNext() {
        loggedInMain()
        // an answer that breaks off after its first line
        withOwnServer({ ex ->
            ex.requestBody.readBytes()
            // With the JDK HttpServer a length of 0 means a chunked body, so the client begins
            // reading before the answer ends.
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.apply { write("{}\n".toByteArray()); flush() }
            // Throwing here cuts the exchange off after the first line, so the download gets a
            // broken answer.
            error("connection lost")
        }) { url ->
            Async.startMainOfflineDownloadTask("${url}v3/offline")
            // The worker must report failure for the broken download rather than success.
            assertEquals(Result.failure(), runWork("main"))
        }
        // The same download against the regular backend must then succeed, despite whatever the
        // broken run left behind.
        Async.startMainOfflineDownloadTask("${Backend.server.url}v3/offline")
        assertEquals(Result.success(), runWork("main"))
    }
}
