/*
 * Checks widgets one at a time on test pages. Two top-level helpers scroll a page's RecyclerView
 * so the adapter builds widget views. One lists widgets whose views lack their searchString; the
 * other returns the view tagged mainview of the first widget of a given type. The tests then
 * click, long-press, reconfigure or broadcast a message to those views, and check text, widths,
 * alpha, started intents or navigation. The ImageHolder test gives two holders one image URL, to
 * show that an icon set after the image was requested stays after that image arrives.
 */
package nl.brileto.designtest

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.support.WidgetScrollAdapter
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import nl.brileto.designtest.widgets.ButtonWidget
import nl.brileto.designtest.widgets.InputSelectContactWidget
import nl.brileto.designtest.widgets.MessageRowWidget
import nl.brileto.designtest.widgets.NavigationWidget
import nl.brileto.designtest.widgets.StampCardWidget
import nl.brileto.designtest.widgets.TextFieldWidget
import nl.brileto.designtest.widgets.YoutubeRowWidget
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Scrolls through the page so that each widget is built; returns those that have no view or do not show their search string. */
fun PageFragment.widgetsNotShowingTheirData(): List<String> {
    // The page's list, which builds a widget's view only once its row has been scrolled into
    // place.
    val list = view!!.findViewById<RecyclerView>(R.id.my_recycler_view)
    (0 until (list.adapter?.itemCount ?: 0)).forEach { list.scrollToPosition(it); shadowOf(Looper.getMainLooper()).idle() }
    // Hidden widgets are dropped first. A widget fails if it has no view, or if it has a non-empty
    // searchString that no shown text contains, ignoring case. A widget with an empty searchString
    // passes as long as it has a view.
    return WidgetScrollAdapter.filterHiddenObjects(currentActiveWidgets)
            .filter { w -> w.view.let { v -> v == null || w.searchString.isNotEmpty() && v.texts(shown = true).none { it.contains(w.searchString, true) } } }
            .map { "${it.javaClass.simpleName}: ${it.view?.texts(shown = true)}" }
}

/** Scrolls to the first widget of type [T] and returns its view (the one it configured). */
inline fun <reified T> PageFragment.mainViewOf(): View {
    // The first widget of type T in page order; first throws if the page has none.
    val widget = currentActiveWidgets.first { it is T }
    // If getIndexOfWidget returns null no scroll happens, so the widget's view must already have
    // been built.
    adapter!!.getIndexOfWidget(widget)?.let { view!!.findViewById<RecyclerView>(R.id.my_recycler_view).scrollToPosition(it) }
    // Lets the RecyclerView lay out and bind the row before its view is read.
    shadowOf(Looper.getMainLooper()).idle()
    // Returns the child tagged mainview inside the widget's view, not the widget's outer view.
    return widget.view!!.findViewWithTag("mainview")
}

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @Test
    fun everyPlainWidgetShowsItsData() {
        val main = loggedInMain().get()
        // Both pages are checked and their failures joined, so one assertion lists every widget
        // that failed.
        val failing = listOf("v3/view/widgets", "v3/view/widgets/full").flatMap { main.openPage(it).widgetsNotShowingTheirData() }
        assertEquals(emptyList<String>(), failing)
    }

    @Test
    fun tappingAWidgetOpensItsLink() {
        val main = loggedInMain().get()
        main.openPage("v3/view/widgets").mainViewOf<NavigationWidget>().performClick()
        waitUntil { main.bigFragmentManager.getCurrentActive()?.getPage()?.url == "v3/view/profile" }
    }

    @Test
    fun backToAPageWithAStampCardShowsItsProgressAgain() {
        val main = loggedInMain().get()
        val page = main.openPage("v3/view/widgets")
        // Scrolls first, so the card's view is built before it is read.
        page.mainViewOf<StampCardWidget>()
        val card = page.currentActiveWidgets.first { it is StampCardWidget }.view!!
        card.findViewById<View>(R.id.background_card).performClick()
        waitUntil { main.bigFragmentManager.getCurrentActive()?.getPage()?.url == "v3/view/home" }
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // After back, the progress holder must have been laid out again with a width above zero.
        val holder = card.findViewById<View>(R.id.progress_holder).width
        assertTrue(holder > 0)
        // The used part must be 70 hundredths of the holder, with integer division rounding down:
        // a 333 px holder gives 233 px.
        assertEquals(holder * 70 / 100, card.findViewById<View>(R.id.progress_used).width)
        // the header, found first, still draws above the page
        assertTrue(page.view!!.findViewById<View>(R.id.app_bar_layout).z > page.view!!.findViewById<View>(R.id.pagefragment_comp).z)
    }

    @Test
    fun aVideoRowWithoutLinkOpensItsVideo() {
        val main = loggedInMain().get()
        main.openPage("v3/view/widgets").mainViewOf<YoutubeRowWidget>().performClick()
        // This row has no link, so tapping it must start an activity for the video's web address.
        waitUntil { shadowOf(main).nextStartedActivity?.data.toString() == "https://www.youtube.com/watch?v=aftermovie23" }
    }

    @Test
    fun longPressSlidesOpenTheDeleteAndTappingItRemovesTheWidget() {
        val page = loggedInMain().get().openPage("v3/view/widgets")
        page.mainViewOf<MessageRowWidget>().performLongClick()
        // Advances the clock by a second so the swipe animation can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val swipe = page.currentActiveWidgets.first { it is MessageRowWidget }.view!!.findViewWithTag<SwipeLayout>("swipe")
        val delete = swipe.findViewById<ViewGroup>(R.id.bottom_wrapper).getChildAt(0)
        // Checks the open state and the text of the first action together, in one comparison.
        assertEquals(SwipeLayout.Status.Open to listOf("Verwijderen"), swipe.openStatus to delete.texts())
        delete.performClick()
        waitUntil { page.currentActiveWidgets.none { it is MessageRowWidget } }
    }

    @Test
    fun htmlTextShowsInAWebViewWhoseLinksOpenInTheApp() {
        val main = loggedInMain().get()
        val web = main.openPage("v3/view/widgets/full").currentActiveWidgets.first { it is TextFieldWidget }.view!!.findViewById<WebView>(R.id.webView)
        // The HTML is loaded as data with a base URL; the text must keep the link and the escaped
        // ampersand.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("reglement</a> &amp; de huisregels"))
        // Calls the client as the WebView would for a tapped link; an intern link must open inside
        // the app.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "intern-link:v3/view/profile")
        waitUntil { main.bigFragmentManager.getCurrentActive()?.getPage()?.url == "v3/view/profile" }
    }

    @Test
    fun aCustomIconIsFetchedFromTheServer() {
        val page = loggedInMain().get().openPage("v3/view/elements")
        val button = page.currentActiveWidgets.first { it is ButtonWidget }.view!!
        // The icon must be a bitmap fetched from the server, not a built-in drawable.
        assertTrue(button.findViewById<ImageView>(R.id.imageView).drawable is BitmapDrawable)
    }

    @Test
    fun linksOnADarkBackgroundTakeTheColourThatStandsOut() {
        val page = loggedInMain().get().openPage("v3/view/elements")
        page.mainViewOf<MessageRowWidget>()
        val text = page.currentActiveWidgets.first { it is MessageRowWidget }.view!!.findViewById<TextView>(R.id.textLabel)
        assertEquals(Color.WHITE, text.linkTextColors.defaultColor) // the highlight: the base colour #202020 hardly shows on black
    }

    @Test
    fun anIconShownWhileAnImageStillLoadsStays() {
        val main = loggedInMain().get()
        val image = "${Backend.server.url}img/kaart.png?herbruikt"
        // Two 50 by 50 holders that will load the same image URL.
        val (reused, other) = List(2) { ImageHolder(main, null).apply { layoutParams = ViewGroup.LayoutParams(50, 50) } }
        reused.setImage(image)
        // The icon is set after the image was requested, as when a recycled holder is given a
        // widget that shows an icon.
        reused.setIcon("md-star", 24, AppColor.black())
        other.setImage(image)
        // Once the other holder has its bitmap, the shared image has arrived.
        waitUntil { other.drawable is BitmapDrawable }
        assertFalse(reused.drawable is BitmapDrawable)
    }

    @Test
    fun messageWithALinkShowsItOnARowViewThatShowedOneWithout() {
        val page = loggedInMain().get().openPage("v3/view/widgets")
        val row = page.mainViewOf<MessageRowWidget>()
        row.findViewById<View>(R.id.link).visibility = View.INVISIBLE // as a message without a link leaves it
        // Configuring the reused row for a message that has a link must make the link visible
        // again.
        page.currentActiveWidgets.first { it is MessageRowWidget }.configureView(row)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.link).visibility)
    }

    @Test
    fun contactDeselectedByACallbacksAnswerLosesItsCheck() {
        val page = loggedInMain().get().openPage("v3/view/widgets")
        val badge = page.mainViewOf<InputSelectContactWidget>().findViewById<View>(R.id.badge)
        // A callback answer setting contact_jan to false deselects that contact.
        page.broadcastMessage(WidgetMessage(WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK, "callback").also {
            it.parameters["result"] = JSONObject().put("contact_jan", false)
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After a second of animation the badge must be fully transparent.
        assertEquals(0f, badge.alpha)
    }
}
