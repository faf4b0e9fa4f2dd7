/*
 * Robolectric tests for what each kind of link on the links page does once its button is clicked:
 * pages opened on top or in place, tabs, sheets, hidden or reloaded groups, choice and confirm
 * dialogs, intents for other apps, and widget deletes and callbacks. Each test finds a view by the
 * text it shows and clicks it. It then waits until the top page's URL, its shown texts, or the
 * latest dialog or toast reflect the answer from the test backend. JUnit makes a new instance for
 * each test, so the lazy main screen is logged in again for every test that uses it. The helpers
 * read the current top page on every call, so they follow any page pushed on top.
 */
package nl.brileto.designtest

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Switch
import com.google.android.material.bottomsheet.BottomSheetDialog
import nl.brileto.designtest.structure.Link
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2600dp") // a tall screen: the widgets of a page on it
class LinksTest {
    /**
     * Built on first use only, so tests that build their own screen with loggedInMain() never open
     * the links page.
     */
    private val main by lazy { loggedInMain("intern-link:v3/view/links") }
    /**
     * Texts of the page now on top; the !! throws if that page has no view yet.
     */
    private fun shown() = main.topPage().view!!.texts()
    private fun click(text: String) = main.topPage().view!!.click(text)
    /**
     * A getter, so every read returns the current top page's URL; it is null while no page is
     * loaded, which lets waitUntil conditions see the change.
     */
    private val url get() = main.topPage().getPage()?.url

    /** Holds the view that shows [text] and chooses item [item] of the menu that opens. */
    private fun View.longClickAndChoose(text: String, item: Int) {
        // The shown text is usually on a child view, so the loop climbs the parents to the first
        // long-clickable one; climbing past the root fails the cast.
        var view = find(text)!!
        while (!view.isLongClickable) view = view.parent as View
        view.performLongClick()
        // The long click is expected to open a list dialog; item indexes count from 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    }

    /** Loads the page again from the server. */
    private fun PageFragment.reload() {
        val page = getPage()
        refreshPage()
        // Compares by identity, so a reload that brings back equal content still counts once the
        // page object has been replaced.
        waitUntil { getPage() !== page }
    }

    @Test
    fun internLinkOpensThePageOnTopAndBackReturns() {
        click("Openen")
        waitUntil { url == "v3/view/profile" && "Opslaan" in shown() }
        // Back pops the page pushed on top, so the links page is the top page again.
        main.onBackPressed()
        assertEquals("v3/view/links", url)
    }

    @Test
    fun queryStringOfALinkArrivesAsItsParameters() {
        click("Zoek zomer")
        waitUntil { url == "v3/view/search" }
        // The link's query string is expected to reach the search page as a parameter, with only
        // the value shown.
        assertTrue(shown().toString(), "Gezocht op: zomer" in shown()) // not "zomer?refresh=false"
    }

    @Test
    fun forwardLoadsTheLinkInTheSamePage() {
        // The fragment is kept from before the click; assertSame then shows that no new page was
        // pushed.
        val links = main.topPage()
        click("Doorsturen")
        waitUntil { links.getPage()?.url == "v3/view/profile" }
        assertSame(links, main.topPage())
    }

    @Test
    fun tabLinkOpensTheTab() {
        click("Naar tab Profiel")
        waitUntil { url == "v3/view/profile" }
        // Index 1 is the second tab.
        assertEquals(1, main.tabManager.currentTabIndex)
    }

    @Test
    fun backActionClosesThePage() {
        click("Terug")
        // The page is expected to close, leaving the home page on top.
        waitUntil { url == "v3/view/home" }
    }

    @Test
    fun logoutForgetsTheSession() {
        click("Uitloggen")
        // There is no waitUntil: logging out is expected to start LoginActivity during the click;
        // nextStartedActivity takes that intent off the queue.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertFalse(SessionManager.getInstance().hasToken())
    }

    @Test
    fun popupShowsThePageInASheet() {
        click("Uitleg")
        waitUntil { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.window?.decorView?.texts()?.contains("Zo werkt het.") == true }
        // The URL is unchanged, so the popup did not push a page.
        assertEquals("v3/view/links", url)
    }

    @Test
    fun changeVisibilityHidesTheGroup() {
        // Checked first, so the later disappearance shows that the link hid the group.
        assertTrue("Extra informatie" in shown())
        click("Verbergen")
        waitUntil { "Extra informatie" !in shown() }
    }

    @Test
    fun loadReplacesTheGroupWithTheAnswer() {
        click("Laden")
        waitUntil { "Het nieuws van vandaag" in shown() }
        // The answer replaces the placeholder rather than being added next to it.
        assertFalse("Geen nieuws" in shown())
    }

    @Test
    fun loadMoreButtonAppendsTheNextPart() {
        // The label comes from the string resource, so the test follows whatever the resource
        // says.
        val more = main.getString(R.string.app_load_more)
        click(more)
        waitUntil { main.topPage().getPage()!!.groups.last().identifier == "more" }
        assertFalse(more in shown()) // the part has no load_more_link: the end
    }

    @Test
    fun widgetLinkReplacesTheWidgetWithTheAnswer() {
        click("Vernieuwen")
        waitUntil { "Vernieuwd" in shown() }
        assertFalse("Vernieuwen" in shown())
    }

    @Test
    fun sequenceRunsItsLinksInTurn() {
        // The fragment is kept because a later link in the sequence pushes the profile page on top
        // of it.
        val links = main.topPage()
        click("Na elkaar")
        waitUntil { url == "v3/view/profile" }
        // The group is checked on the links page's own view, since that page is no longer on top.
        assertFalse("Extra informatie" in links.view!!.texts())
    }

    @Test
    fun multiLinkOffersTheChoicesAndSetValueTakesOne() {
        click("Maat")
        // The dialog is taken before the sleep so that the click goes to this chooser.
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        Thread.sleep(410) // a page takes one click per 400 ms
        shadowOf(chooser).clickOnItem(1)
        waitUntil { "Groot" in shown() }
        // The label shown ("Groot") and the value stored under "size" ("L") differ, so the form
        // must hold the value, not the label.
        assertEquals("L", main.topPage().getPage()!!.formData().get("size"))
    }

    @Test
    fun feedbackAsksStarsThenTextAndSendsBoth() {
        click("Beoordelen")
        // Both steps happen in one sheet: "Verder" changes its content in place.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue("Hoe vond je het?" in sheet.texts())
        sheet.findViewById<RatingBar>(R.id.rating).rating = 4f
        sheet.click("Verder")
        // The rating of 4f comes back in the next step's question as a whole number of stars.
        assertTrue("Fijn, 4 sterren! Wat was goed?" in sheet.texts())
        sheet.findViewById<EditText>(R.id.comment_edittext).setText("Duidelijk")
        sheet.click("Versturen")
        // Each check reloads the page first, so the condition is met only once the server's stored
        // answer ("4.0" plus the text) appears.
        waitUntil { main.topPage().reload(); "4.0 Duidelijk" in shown() }
    }

    @Test
    fun confirmAsksBeforeItOpensTheLink() {
        click("Naar profiel?")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Wil je naar je profiel?", shadowOf(dialog).message)
        // Until the dialog is confirmed, the link has not been followed.
        assertEquals("v3/view/links", url)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { url == "v3/view/profile" }
    }

    @Test
    fun externalLinksStartTheirApps() {
        // Each pair holds a button and the expected "action then package or data" of the intent it
        // starts.
        for ((button, expected) in listOf(
                "Website" to "android.intent.action.VIEW https://example.org/",
                "Webpagina" to "android.intent.action.VIEW https://example.org/",
                "Mail" to "android.intent.action.SENDTO mailto:info%40example.org",
                "Bellen" to "android.intent.action.DIAL tel:0201234567",
                "WhatsApp" to "android.intent.action.SEND com.whatsapp",
                "Kaart" to "android.intent.action.VIEW http://maps.google.com/maps?q=Dam%201%20Amsterdam",
                // no PDF app here: the online viewer
                "Folder" to "android.intent.action.VIEW http://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fexample.org%2Ffolder.pdf")) {
            click(button)
            // Chooser intents carry the real intent in EXTRA_INTENT, so that one is unwrapped when
            // present.
            val started = shadowOf(main).nextStartedActivity.let { it.getParcelableExtra(Intent.EXTRA_INTENT) ?: it }
            // The package is preferred over the data, so the messaging share is checked by its
            // package.
            assertEquals(expected, "${started.action} ${started.`package` ?: started.data}")
            Thread.sleep(410) // a page takes one click per 400 ms
        }
    }

    @Test
    fun shareLinkOffersTheMessage() {
        click("Delen")
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Kijk eens: https://example.org/", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun shareToAMissingAppOpensItsStorePage() {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for any intent
        // that no activity resolves.
        shadowOf(main.application).checkActivities(true)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"))
        // Only the store intent resolves, so the target app counts as absent while its store page
        // can open.
        shadowOf(main.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply { activityInfo = ActivityInfo() })
        click("Delen via WhatsApp")
        assertEquals(store.data, shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun unpaidPaymentIsNotTakenAsPaid() {
        click("Betalen")
        val unknown = main.getString(R.string.app_error_unknown)
        // The dialog's message must be the generic unknown-error text.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == unknown }
        // The payment did not move the page on, so it was not taken as paid.
        assertEquals("v3/view/links", url)
    }

    @Test
    fun widgetDeleteRemovesTheWidgetHereAndOnTheServer() {
        // A home screen of its own, since the widget is on the home page.
        val home = loggedInMain().get()
        val tip = "Tip: houd dit bericht ingedrukt om het weg te halen."
        home.topPage().view!!.longClickAndChoose(tip, 0)
        waitUntil { tip !in home.topPage().view!!.texts() }
        // After the local removal, a reload from the server shows that the delete reached the
        // server too.
        home.topPage().reload()
        assertFalse(tip in home.topPage().view!!.texts())
    }

    @Test
    fun refusedWidgetDeletePutsTheWidgetBackAndSaysWhy() {
        main.topPage().view!!.longClickAndChoose("Vast bericht", 0)
        waitUntil { ShadowToast.showedToast("Dit bericht kan niet weg.") }
        // After the refusal the widget is shown again.
        assertTrue("Vast bericht" in shown())
    }

    @Test
    fun callbackWaitsForTheServerAnswer() {
        val home = loggedInMain().get()
        home.topPage().view!!.click("Nieuwsbrief")
        val switch = home.topPage().view!!.findViewById<Switch>(R.id.switch_button)
        // Right after the click the switch is disabled while the server answer is pending.
        assertFalse(switch.isEnabled)
        waitUntil { switch.isEnabled }
        // Once enabled, the switch shows the state from the server's answer.
        assertTrue(switch.isChecked)
    }

    @Test
    fun widgetLinkWithoutAWidgetLeavesNoLoadingDialog() {
        // Called directly with a widget link and no widget; afterwards no ProgressDialog may be
        // left showing.
        main.topPage().widgetRequestsNavigationToLinkWithoutWidget(Link.applyString("intern-widget:v3/widget/refresh"), true)
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
    }

    @Test
    fun phoneLinkWithoutADialerSaysSo() {
        // No activity resolves the dial intent here, so the app must report this with a toast.
        shadowOf(main.application).checkActivities(true)
        click("Bellen")
        assertEquals(main.getString(R.string.app_no_application_found_title), ShadowToast.getTextOfLatestToast())
    }
}
