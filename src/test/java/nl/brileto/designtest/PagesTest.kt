/*
 * Drives page navigation and page content through the logged-in main activity. It uses the tabs in
 * tabManager, links on the top page, the back button and both search fields, then checks the page
 * text, widget classes and the fragment on top of bigFragmentManager. agenda opens the third tab
 * and waits for its content, a starting point several tests share. One test answers tab requests
 * from the stub JSON files, with the second tab slowed, to show that a late answer does not
 * replace the tab chosen after it. Another pushes a PageFragment built without newInstance, to
 * show that a page set up only from its arguments still gets its header and widgets.
 */
package nl.brileto.designtest

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import nl.brileto.designtest.extensions.putLink
import nl.brileto.designtest.structure.Link
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.json.JSONObject
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * Opens the third tab and waits until its content shows, so each caller starts from a loaded
     * agenda.
     */
    private fun agenda() = loggedInMain().get().also { main ->
        main.tabManager.getChildAt(2).performClick()
        waitUntil { "Borrel" in main.page() }
    }

    @Test
    fun pageShowsItsGroupsAndBottomWidgets() {
        val main = agenda()
        assertFalse("Nieuwjaarsborrel" in main.page())
        assertEquals(listOf("Archief"), main.top().findViewById<LinearLayout>(R.id.bottom_items).texts())
    }

    @Test
    fun unknownPageShowsTheServersError() {
        val main = agenda()
        main.top().findViewById<View>(R.id.bottom_items).click("Archief")
        // The dialog shows the server's error text word for word, including the path that was
        // asked for.
        waitUntil { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "De pagina v3/view/archive bestaat niet." }
    }

    @Test
    fun openingAPageAndBackReturns() {
        val main = loggedInMain().get()
        // Kept so the test can check by identity that back returns to this same fragment, not a
        // new copy.
        val home = main.bigFragmentManager.getCurrentActive()
        main.top().click("Mijn profiel")
        waitUntil { "Naam" in main.page() }
        // A page pushed on top shows the back control in its header.
        assertEquals(View.VISIBLE, main.top().findViewById<View>(R.id.header_back_img_holder).visibility)
        main.top().findViewById<View>(R.id.header_back_img_holder).performClick()
        assertSame(home, main.bigFragmentManager.getCurrentActive())
        assertTrue("Hallo Demo Gebruiker!" in main.page())
    }

    @Test
    fun pageFromTheBottomCoversTheTabs() {
        val main = agenda()
        main.top().findViewById<View>(R.id.bottom_float_button_home).performClick()
        waitUntil { "Naam" in main.page() }
        // A page opened from the bottom button hides the tab bar, and back shows it again.
        assertEquals(View.GONE, main.tabManager.visibility)
        main.onBackPressed()
        assertEquals(View.VISIBLE, main.tabManager.visibility)
    }

    @Test
    fun refreshKeepsTheWidgetsWhoseHashIsUnchanged() {
        val main = loggedInMain().get()
        // The widget objects from before the refresh are kept as a snapshot; afterwards, any
        // object not in it counts as rebuilt.
        val page = main.bigFragmentManager.getCurrentActive()!!
        val before = page.currentActiveWidgets
        val newsletter = main.top().findViewById<Switch>(R.id.switch_button)
        newsletter.performClick()
        // Waits for the switch to be enabled again before refreshing through the first tab.
        waitUntil { newsletter.isEnabled }
        main.tabManager.getChildAt(0).performClick()
        waitUntil { page.currentActiveWidgets.any { it !in before } }
        val changed = page.currentActiveWidgets.filter { it !in before }
        // Only the group and the checkbox input are expected to be new. Every other widget must
        // keep an object equal to its earlier one, compared with equals through in.
        assertEquals(listOf("WidgetGroup", "InputEditCheckboxWidget"), changed.map { it.javaClass.simpleName })
    }

    @Test
    fun searchFieldAsksTheServer() {
        val main = agenda()
        main.top().findViewById<View>(R.id.header_right_search_holder).performClick()
        // The search field becomes visible only after the header's search holder is tapped.
        waitUntil { main.top().findViewById<EditText>(R.id.header_search_field).visibility == View.VISIBLE }
        main.top().findViewById<EditText>(R.id.header_search_field).setText("borrel")
        // The result page must contain the typed word, which shows the query reached the server.
        waitUntil { "Gezocht op: borrel" in main.page() }
    }

    @Test
    fun searchPageFiltersOnAllTypedWords() {
        val main = agenda()
        // With two words, a row must match every word to stay, so Ledenvergadering drops out while
        // Borrel remains.
        main.top().findViewById<EditText>(R.id.search_on_page_text).setText("vrijdag borrel")
        waitUntil { "Ledenvergadering" !in main.page() }
        assertTrue("Borrel" in main.page())
    }

    @Test
    fun lateAnswerOfAnEarlierTabLeavesTheChosenTab() {
        val main = loggedInMain().get()
        // Opens the tabs page directly as a link, with no widget involved.
        main.topPage().widgetRequestsNavigationToLinkWithoutWidget(Link.applyString("intern-link:v3/view/tabs"), true)
        waitUntil { "Tab een" in main.page() }
        val tabs = main.top().findViewById<TabLayout>(R.id.tabs)
        var twoAnswered = false
        // The request queue reports when the request for tab two finishes; the test waits on that
        // flag.
        AppController.instance!!.requestQueue.addRequestFinishedListener<Any> { if ("tabs/two" in it.url) twoAnswered = true }
        // a server on which tab two answers slowly
        withOwnServer({ ex ->
            val path = ex.requestURI.path.removePrefix("/")
            // Tab two answers half a second late, after tab one has already been selected again.
            if (path.endsWith("tabs/two")) Thread.sleep(500)
            // Every path is answered from its stub JSON file, with status 1 added.
            val answer = JSONObject(File("stubs/server/content/paths/$path.json").readText()).put("status", 1).toString().toByteArray()
            ex.sendResponseHeaders(200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }) {
            // Selecting tab two and then tab one at once means the slow answer arrives after tab
            // one is chosen.
            tabs.getTabAt(1)!!.select()
            tabs.getTabAt(0)!!.select()
            waitUntil { twoAnswered }
            // Even after tab two's answer has arrived, the page must still show tab one's content.
            assertTrue("Tab een" in main.page())
            assertFalse("Tab twee" in main.page())
        }
    }

    @Test
    fun pageThatTheSystemMadeAgainShowsItsHeaderAndWidgets() {
        val main = loggedInMain().get()
        // made as the system makes it again, without newInstance
        val page = PageFragment().apply { arguments = Bundle().apply { putLink(Link.applyString("intern-link:v3/view/profile")) } }
        main.bigFragmentManager.push(page, BigFragmentManager.Animation.FADE)
        waitUntil { "Naam" in main.page() }
        // The header title must come from the page found through the link in the fragment's
        // arguments.
        assertEquals("Profiel", main.top().findViewById<TextView>(R.id.header_title).text)
    }
}
