/*
 * Tests the input widgets on the inputs pages. It checks that each widget shows its data, that the
 * form data holds every initial value under its submit name, and that taps, typing and dialog
 * choices change those values. It also covers a percentage's text colour, the slider and star
 * values, the hour wheel in 12-hour mode, a switch the server refuses, and a saved choice that is
 * not among the options. Values are read back through the page's formData, so each check covers
 * what a submit would send.
 */
package nl.brileto.designtest

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.wheelpicker.WheelPicker
import nl.brileto.designtest.widgets.input.InputDatetimeWidget
import nl.brileto.designtest.widgets.input.InputEditCheckboxWidget
import nl.brileto.designtest.widgets.input.InputEditTextWidget
import nl.brileto.designtest.widgets.input.InputRowWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class InputWidgetsTest {
    @Test
    fun everyInputWidgetShowsItsData() {
        // An empty list means every widget on the page shows its data.
        assertEquals(emptyList<String>(), loggedInMain().get().openPage("v3/view/inputs").widgetsNotShowingTheirData())
    }

    @Test
    fun inputsReportTheirValuesUnderTheirSubmitNames() {
        val page = loggedInMain().get().openPage("v3/view/inputs")
        // The whole map is compared, so an extra or a missing key also fails. Every value is a
        // string: the rating is "4.0" and the empty password is "".
        assertEquals(mapOf("newsletter" to "true", "birthday" to "1990-05-17", "team" to "h1", "form_id" to "inputs",
                "photo" to "${Backend.server.url}img/demo.jpg", "start_time" to "09:00", "end_time" to "09:45",
                "phone" to "0612345678", "name" to "Demo Gebruiker", "size" to "m", "first_name" to "Demo", "password" to "",
                "remark" to "Graag vegetarisch", "rating" to "4.0", "visible" to "true", "distance" to "25"),
                page.getPage()!!.formData().toMap())
    }

    @Test
    fun whatTheUserEntersReachesTheFormData() {
        val page = loggedInMain().get().openPage("v3/view/inputs")
        // One tap turns the newsletter checkbox from "true" to "false".
        page.mainViewOf<InputEditCheckboxWidget>().performClick()

        page.mainViewOf<InputEditTextWidget>().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).apply {
            window!!.decorView.editTexts().single().setText("Piet Jansen")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        val row = page.mainViewOf<InputRowWidget>()
        // The first-name field is found by its current value.
        row.editTexts().first { it.text.toString() == "Demo" }.setText("Piet")
        // Tapping the current size choice opens a list of choices.
        ArrayList<View>().also { row.findViewsWithText(it, "Medium", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Picks the second item, which is reported as "l" instead of the earlier "m".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)

        val form = page.getPage()!!.formData()
        assertEquals(listOf("false", "Piet Jansen", "Piet", "l"), listOf("newsletter", "name", "first_name", "size").map { form.get(it) })
    }

    @Test
    fun aPercentageShowsInTheTextColour() {
        val page = loggedInMain().get().openPage("v3/view/elements")
        page.mainViewOf<InputEditTextWidget>()
        val widget = page.currentActiveWidgets.first { it is InputEditTextWidget }
        val value = widget.view!!.findViewById<TextView>(R.id.value)
        // The percentage text uses the same colour that AppColor gives as the widget's text
        // colour.
        assertEquals("15%" to AppColor.textColor(widget).toInt(), value.text.toString() to value.currentTextColor)
    }

    @Test
    fun sliderAndStarsShowTheValueTheyReport() {
        val row = loggedInMain().get().openPage("v3/view/inputs").mainViewOf<InputRowWidget>()
        val slider = row.findViewById<SeekBar>(R.id.seekBar)
        // A slider with a maximum of 50 at 25, and its label showing that same number.
        assertEquals(listOf(50, 25, "25"), listOf(slider.max, slider.progress, row.findViewById<TextView>(R.id.seekBarProgressText).text.toString()))
        assertEquals(4f, row.findViewById<RatingBar>(R.id.ratingBar).rating)
    }

    @Test
    fun timeWheelHasMidnightAndCancelKeepsTheConfirmedTime() {
        // With 12-hour time the wheel labels hours with am and pm.
        ShadowSettings.set24HourTimeFormat(false)
        val page = loggedInMain().get().openPage("v3/view/inputs/extra")
        fun open(): android.app.AlertDialog {
            page.mainViewOf<InputDatetimeWidget>().findViewById<View>(R.id.top_bar).performClick()
            return ShadowAlertDialog.getLatestAlertDialog()
        }
        open().apply {
            val hours = findViewById<WheelPicker>(R.id.main_wheel_time_hour).data
            // Index 0 is midnight as "12 am", index 12 is noon as "12 pm" and index 13 is "01 pm",
            // so the index equals the 24-hour hour.
            assertEquals(listOf("12 am", "11 am", "12 pm", "01 pm"), listOf(hours[0], hours[11], hours[12], hours[13]))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Confirming the untouched wheel gives hour 0 and 30 minutes.
        assertEquals("00:30", page.getPage()!!.formData().get("start"))
        open().apply {
            // Position 10 is 10 am, so confirming it gives "10:30".
            findViewById<WheelPicker>(R.id.main_wheel_time_hour).selectedItemPosition = 10
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        open().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancelling the third dialog keeps the last confirmed time.
        assertEquals("10:30", page.getPage()!!.formData().get("start"))
    }

    @Test
    fun refusedChangeTurnsTheSwitchBackOnce() {
        val page = loggedInMain().get().openPage("v3/view/inputs/extra")
        val switch = page.mainViewOf<InputEditCheckboxWidget>().findViewById<Switch>(R.id.switch_button)
        switch.performClick()
        Thread.sleep(500) // an answer slower than the page's guard against double taps
        // After the refusal the switch is enabled again and back off.
        waitUntil { switch.isEnabled && !switch.isChecked }
        // a second refusal would turn it on again
        val end = System.currentTimeMillis() + 1000
        // Polls for up to one second for the switch to turn on again; the assertion below fails if
        // it did.
        waitUntil { switch.isChecked || System.currentTimeMillis() > end }
        assertFalse(switch.isChecked)
        // The form data keeps the value the server accepted.
        assertEquals("false", page.getPage()!!.formData().get("reminder"))
    }

    @Test
    fun savedChoiceThatIsNoOptionIsSentEmpty() {
        // The saved value is not among the options, so it is sent as an empty string.
        assertEquals("", loggedInMain().get().openPage("v3/view/inputs/extra").getPage()!!.formData().get("shirt"))
    }
}
