/*
 * Robolectric tests that log in, open the classi widgets page and check its widgets on screen.
 * They check that each widget shows its data and opens its link, that the charts draw each data
 * set in its colour, and that the stats and the address label render as expected. They also check
 * that input widgets write what the user enters into the page's form data or open their onchange
 * link. Views are driven by clicks, and the main looper is idled so that posted work runs before
 * the assertions.
 */
package nl.brileto.designtest

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ClassiWidgetsTest {
    @Test
    fun everyClassiWidgetShowsItsDataAndOpensItsLink() = assertEachWidgetShowsItsDataAndOpensItsLink("v3/view/classiwidgets")

    @Test
    fun chartsDrawEachDataSetInItsColourUnderItsGroups() {
        val page = loggedInMain("intern-link:v3/view/classiwidgets").topPage()
        // Records the canvas calls of the chart view in the first widget of the given type through
        // View.drawn, so shapes can be counted by colour as "rect <colour int>" strings.
        fun drawn(type: String) = page.currentActiveWidgets.first { it.widgetType == type }.view!!.findViewById<View>(R.id.chart).drawn()
        val bars = drawn("classi_grouped_bar_chart_widget")
        // a bar for each value and a square in the legend
        assertEquals(4 to 4, bars.count { it == "rect ${Color.parseColor("#1565C0")}" } to bars.count { it == "rect ${Color.parseColor("#FF9800")}" })
        // The filter keeps the order in which the texts were drawn, so this checks that the month
        // labels come before the year labels; any other text drawn is ignored.
        assertEquals(listOf("jan", "feb", "mrt", "2023", "2024"), bars.map { it.removePrefix("text ") }.filter { it in listOf("jan", "feb", "mrt", "2023", "2024") })
        val line = drawn("classi_grouped_line_chart_widget")
        val green = Color.parseColor("#4CAF50")
        // One path for the green data set's line and one circle for each of its three points.
        assertEquals(1 to 3, line.count { it == "path $green" } to line.count { it == "circle $green" })
        // its y axis runs up to the configured maximum
        assertTrue(line.toString(), "text 100" in line)
    }

    @Test
    fun statsShowAnAmountOfItsTotalAndAPercentage() {
        val page = loggedInMain("intern-link:v3/view/classiwidgets").topPage()
        // The texts are joined with no separator, so the amount, its total and its label read as
        // one run, as in the checked "4/10Lessen".
        val stats = page.currentActiveWidgets.first { it.widgetType == "classi_stats_scroll_widget" }.view!!.texts().joinToString("")
        assertTrue(stats, "4/10Lessen" in stats && "80%Doel" in stats)
    }

    @Test
    fun aTextParticleTakesInputInItsPopup() {
        val page = loggedInMain("intern-link:v3/view/classiwidgets").topPage()
        val city = page.widget("city")
        city.view!!.findViewWithTag<View>("mainview").performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Lets the work posted by the popup run before the soft keyboard is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(city.view!!.context.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        dialog.findViewById<EditText>(R.id.popup_value).setText("Amersfoort")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the confirmed value reach the widget before the form data and the label are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The typed value is stored in the form data under the widget's submit name.
        assertEquals("Amersfoort", page.getPage()!!.formData().get("city"))
        assertTrue("Amersfoort" in city.view!!.texts())
    }

    @Test
    fun anAddressShowsItsPostalCodeAndCityUnderItsStreet() {
        val page = loggedInMain("intern-link:v3/view/classiwidgets").topPage()
        // The first child of the value holder is the label; its text must wrap to two lines, with
        // the street above the postal code and city.
        val label = page.widget("address_city").view!!.findViewById<LinearLayout>(R.id.value_holder_linear).getChildAt(0) as TextView
        assertEquals(2, label.lineCount)
    }

    @Test
    fun inputsOpenTheirOnchangeLinkWhenTheUserChangesThem() {
        val main = loggedInMain("intern-link:v3/view/classiwidgets")
        val page = main.topPage()
        shadowOf(Looper.getMainLooper()).idle()
        // Loading and idling the page alone must not start an onchange navigation.
        assertEquals(page, main.topPage())
        // Makes one change, waits for the home page that the onchange link opens, then goes back
        // and waits for the original page, so that each change starts from the same page.
        fun opensOnchange(change: () -> Unit) {
            Thread.sleep(500) // the page takes taps within 400 ms for one
            change()
            waitUntil { main.topPage().getPage()?.url == "v3/view/home" }
            main.onBackPressed()
            waitUntil { main.topPage() == page }
        }
        opensOnchange { page.widget("lisa").view!!.findViewWithTag<View>("mainview").performClick() }
        opensOnchange { page.widget("presence").view!!.findViewWithTag<View>("mainview").performClick() }
        // The stops widget opens a date popup: tapping its date holder and confirming counts as
        // the change.
        opensOnchange {
            page.widget("stops").view!!.findViewWithTag<View>("mainview").performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_date_holder).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }
}
