/*
 * Tests gestures and navigation outside plain forms. These cover swipe menus, a countdown that
 * opens its link when it ends, like and deny on a dating deck, and links that start the maps app
 * or the Wie-o-wie activity. They also cover that game's touch handling and its drawing thread.
 * The tests share one lazily created logged-in main activity, let animations end by advancing the
 * main looper, and wait for page changes through waitForPage, which polls the URL of the active
 * fragment.
 */
package nl.brileto.designtest

import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import nl.brileto.designtest.nativemodules.wieowie.Wieowie
import nl.brileto.designtest.widgets.CountdownWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InteractionTest {
    /**
     * Created on first use; each test gets its own instance of the class, so each test gets its
     * own activity.
     */
    private val main by lazy { loggedInMain().get() }

    // lets the animations end
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Polls until the current active fragment has a page with this URL.
     */
    private fun waitForPage(url: String) = waitUntil { main.bigFragmentManager.getCurrentActive()?.getPage()?.url == url }

    @Test
    fun swipeActionOpensItsLink() {
        val page = main.openPage("v3/view/extras").view!!
        var view: View = page.find("Veeg mij opzij")!!
        // Climbs from the text to the first long-clickable ancestor, which handles the long press
        // that opens the swipe.
        while (!view.isLongClickable) view = view.parent as View
        view.performLongClick()
        settle()
        // Climbs on to the SwipeLayout to read whether it is open.
        while (view !is SwipeLayout) view = view.parent as View
        assertEquals(SwipeLayout.Status.Open, view.openStatus)
        page.click("Naar profiel")
        waitForPage("v3/view/profile")
    }

    @Test
    fun countdownOpensItsLinkWhenItEnds() {
        val countdown = main.openPage("v3/view/countdown").currentActiveWidgets.single { it is CountdownWidget }
        // The ended countdown opens its link by itself.
        waitForPage("v3/view/profile")
        // back on the ended countdown later (a link opened again within 400 ms counts as a double tap) and bound again, it stays
        Thread.sleep(500)
        main.onBackPressed()
        waitForPage("v3/view/countdown")
        // Binds the ended countdown again as on a return; polls below for up to 1.5 seconds to
        // check that it does not navigate a second time.
        countdown.runBack(main, countdown.view!!)
        val end = System.currentTimeMillis() + 1500
        waitUntil { main.topPage().getPage()?.url != "v3/view/countdown" || System.currentTimeMillis() > end }
        assertEquals("v3/view/countdown", main.topPage().getPage()?.url)
        // The ended countdown shows zero seconds.
        assertEquals("0", countdown.view!!.findViewById<TextView>(R.id.secondsValueLabel).text.toString())
    }

    @Test
    fun likeThatMatchesOffersToView() {
        main.openPage("v3/view/dating").view!!.findViewById<View>(R.id.accept_circle).performClick()
        settle()
        // A match shows a dialog; confirming it opens the profile.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == "Sam vindt jou ook leuk." }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForPage("v3/view/profile")
    }

    @Test
    fun emptiedDeckAsksForMoreAndSaysThereAreNone() {
        val page = main.openPage("v3/view/dating").view!!
        page.findViewById<View>(R.id.deny_circle).performClick()
        settle()
        // Denying the last card empties the deck; the "none left" text must appear, and no dialog
        // may stay open.
        waitUntil { "Er is niemand meer." in page.texts() }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun routeOpensGoogleMaps() {
        main.openPage("v3/view/extras").view!!.click("Route")
        val maps = shadowOf(main).nextStartedActivity
        assertEquals("com.google.android.apps.maps", maps.component?.packageName)
        // The destination is passed as the "q" query parameter of the started intent.
        assertEquals("Dam 1, Amsterdam", maps.data?.getQueryParameter("q"))
    }

    @Test
    fun wieOWieOpensTheGameThatPicksOneOfTheFingers() {
        main.openPage("v3/view/extras").view!!.click("Wie-o-wie")
        val started = shadowOf(main).nextStartedActivity
        assertEquals(Wieowie::class.java.name, started.component?.className)
        // Builds the game from the intent the app started, as the system would.
        val game = Robolectric.buildActivity(Wieowie::class.java, started).setup().get()
        assertEquals(main.getString(R.string.app_who_o_who_description), ShadowToast.getTextOfLatestToast())
        // A 100×100 surface lets the game start drawing and take touches.
        game.onSurfaceTextureAvailable(SurfaceTexture(false), 100, 100)
        // fingers 2 and 3 down, after 0 and 1 were lifted and gone: pointer ids are not positions
        fun touch(action: Int, vararg ids: Int) = MotionEvent.obtain(0, 0, action, ids.size,
                ids.map { MotionEvent.PointerProperties().apply { id = it } }.toTypedArray(), ids.map { MotionEvent.PointerCoords() }.toTypedArray(),
                0, 0, 1f, 1f, 0, 0, 0, 0)
        // The first finger has pointer id 2 and goes down at index 0.
        game.mTextureView!!.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2))
        // Pointer index 1 is shifted into the action's index bits, so the finger with id 3 goes
        // down at position 1.
        game.mTextureView!!.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 3))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)) // the count-down
        // The private winner field is read by reflection and must be set.
        assertNotNull(ReflectionHelpers.getField(game, "winner"))
    }

    @Test
    fun openingASwipeMenuClosesTheOpenOne() {
        val page = main.openPage("v3/view/extras").view!!
        // Long-presses the swipe item holding the text, lets its animation end and returns its
        // SwipeLayout.
        fun open(text: String): SwipeLayout {
            var view: View = page.find(text)!!
            while (!view.isLongClickable) view = view.parent as View
            view.performLongClick()
            settle()
            while (view !is SwipeLayout) view = view.parent as View
            return view
        }
        val first = open("Veeg mij opzij")
        val second = open("Veeg mij ook opzij")
        assertEquals(SwipeLayout.Status.Open, second.openStatus)
        // Opening the second menu closed the first one.
        assertEquals(SwipeLayout.Status.Close, first.openStatus)
    }

    @Test
    fun wieOWieKeepsDrawingWhenTheSurfaceHasNoCanvas() {
        val game = Robolectric.buildActivity(Wieowie::class.java).setup().get()
        val surface = SurfaceTexture(false)
        game.onSurfaceTextureAvailable(surface, 100, 100) // nothing to draw on here, as while a surface is torn down
        // Gives the drawing thread time to try, and fail, to get a canvas.
        Thread.sleep(100)
        // The drawing thread is still running after failing to get a canvas.
        assertTrue(game.mThread!!.isAlive)
        // Tears down the surface once the check is done.
        game.onSurfaceTextureDestroyed(surface)
    }
}
