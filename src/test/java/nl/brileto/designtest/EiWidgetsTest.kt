/*
 * Tests the ei widgets pages and also holds helpers shared by the other widget tests in this
 * package. assertEachWidgetShowsItsDataAndOpensItsLink checks each widget with showsItsData, which
 * compares the strings that JSONObject.strings collects from the widget's JSON with the texts that
 * View.shown collects from its views. It then taps each widget that has an intern-link and
 * compares the page that opens. View.drawn swaps in a canvas that records text and shape calls,
 * which the chart tests count.
 */
package nl.brileto.designtest

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.BarLineChartBase
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout
import nl.brileto.designtest.eiwidgets.EiInternactiveMapWidget
import nl.brileto.designtest.eiwidgets.EiTimetableWidget
import nl.brileto.designtest.eiwidgets.EiVideoWidget
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import nl.brileto.designtest.widgets.UnknownWidget
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class EiWidgetsTest {
    @Test
    fun everyEiWidgetShowsItsDataAndOpensItsLink() = assertEachWidgetShowsItsDataAndOpensItsLink("v3/view/eiwidgets")

    @Test
    fun videoWidgetPlaysOnItsPlayButton() {
        // Gives the video URL a duration of 1000 in the shadow metadata retriever, so the player
        // has metadata to read for it.
        ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8080/media/film.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val view = loggedInMain("intern-link:v3/view/eiwidgets").topPage().currentActiveWidgets.first { it is EiVideoWidget }.view!!
        view.findViewById<View>(R.id.play_button).performClick()
        // Playing hides the play button, so the wait ends on that.
        waitUntil { view.findViewById<View>(R.id.play_button).visibility == View.GONE }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.player).visibility)
    }

    @Test
    fun everyInputParticleReportsItsValueUnderItsSubmitName() {
        for (path in listOf("v3/view/eiwidgets", "v3/view/classiwidgets")) {
            val page = loggedInMain("intern-link:$path").topPage()
            val form = page.getPage()!!.formData()
            // Only widgets whose JSON holds an "input" object are checked.
            val inputs = page.currentActiveWidgets.mapNotNull { it.json_object.optJSONObject("input") }
            // More than five inputs are required, so the loop below cannot pass with nothing to
            // check.
            assertTrue(inputs.size > 5)
            // Each key that starts with "value" maps to a form key made of the submit_name plus
            // the rest of the key. For a submit_name "start", the key "value" gives "start" and
            // the key "value2" gives "start2". Both sides are compared as strings.
            for (input in inputs) for (key in input.keys().asSequence().filter { it.startsWith("value") }) {
                assertEquals(input.toString(), input.get(key).toString(), form.get(input.getString("submit_name") + key.removePrefix("value")))
            }
        }
    }

    @Test
    fun typedTextIsReported() {
        val page = loggedInMain("intern-link:v3/view/eiwidgets").topPage()
        page.widget("company").view!!.findViewById<EditText>(R.id.text_field).setText("Acme")
        page.widget("remark").view!!.findViewById<EditText>(R.id.edit_field).setText("Geen noten")
        val form = page.getPage()!!.formData()
        assertEquals("Acme" to "Geen noten", form.get("company") to form.get("remark"))
    }

    @Test
    fun anInvalidParticleIsMarkedAndHoldsBackTheButtonThatNeedsValidation() {
        val main = loggedInMain("intern-link:v3/view/eiwidgets/form")
        val page = main.topPage()
        val email = page.widget("email").view!!
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.findViewById<EditText>(R.id.text_field).inputType)
        // The empty email field is invalid from the start, so its error is shown before any tap.
        assertNotNull(email.findViewById<TextInputLayout>(R.id.hint_holder).error)
        page.requireView().click("Versturen")
        shadowOf(Looper.getMainLooper()).idle()
        // The button needs validation, so with an invalid field the same page stays active.
        assertEquals(page, main.bigFragmentManager.getCurrentActive())

        email.findViewById<EditText>(R.id.text_field).setText("demo@example.org")
        shadowOf(Looper.getMainLooper()).idle()
        // A valid address clears the error, which frees the button.
        assertNull(email.findViewById<TextInputLayout>(R.id.hint_holder).error)
        page.requireView().click("Versturen")
        waitUntil { main.bigFragmentManager.getCurrentActive()?.getPage()?.url == "v3/view/home" }
    }

    @Test
    fun starsAndRatingsTakeACallbackResultUnderTheirSubmitName() {
        val page = loggedInMain("intern-link:v3/view/eiwidgets").topPage()
        // Broadcasts an UPDATE_VALUE_FROM_CALLBACK message to the page's widgets, carrying a
        // submit name and a result object in the way a callback does.
        fun callback(submitName: String, result: JSONObject) = page.broadcastMessage(WidgetMessage(WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK, "callback").apply {
            parameters["submit_name"] = submitName
            parameters["result"] = result
        })
        callback("keynote", JSONObject().put("keynote", true))
        callback("talk", JSONObject().put("talk", false))
        callback("rating", JSONObject()) // no rating in it
        shadowOf(Looper.getMainLooper()).idle()
        val form = page.getPage()!!.formData()
        assertEquals("true" to "false", form.get("keynote") to form.get("talk"))
        // After a result that holds no rating, the rating widget still shows its count of ratings.
        assertTrue("3 beoordelingen" in page.widget("rating").view!!.texts())
    }

    @Test
    fun aTapOnTheMapOpensTheShapeUnderIt() {
        val page = loggedInMain("intern-link:v3/view/eiwidgets").topPage()
        val map = page.currentActiveWidgets.first { it is EiInternactiveMapWidget } as EiInternactiveMapWidget
        // in the bounding box of both triangles, inside the second only
        map.checkClickLocation(20.0, 40.0, map.view!!)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one bottom sheet, titled after the second shape, shows that the hit test used
        // the shape itself and not its bounding box.
        assertEquals(listOf("Hal 2"), ShadowDialog.getShownDialogs().filterIsInstance<BottomSheetDialog>().map { it.findViewById<TextView>(R.id.title)!!.text.toString() })
    }

    @Test
    fun aTimetableGivesEachBlockItsShareAndLabelsItsHoursOnce() {
        val page = loggedInMain("intern-link:v3/view/eiwidgets/timetable").topPage()
        val timetable = page.currentActiveWidgets.first { it is EiTimetableWidget }
        val view = timetable.view!!.findViewWithTag<View>("mainview")
        timetable.configureView(view) // as on a rebind
        // Each hour is labelled once, in 12-hour form, down the left side.
        assertEquals(listOf("11:00 am", "12:00 pm"), view.findViewById<View>(R.id.header_left).texts())
        assertEquals(listOf("Zaal 1", "Zaal 2"), view.findViewById<View>(R.id.header_top).texts())
        // Lunch shares its hour with Spinning only: half the room; Borrel runs past the end
        val room = view.findViewById<ViewGroup>(R.id.day_holder).getChildAt(0).layoutParams.width
        // Allows one pixel of rounding, because half of an odd width is not a whole pixel.
        assertEquals(room / 2.0, (view.find("Lunch")!!.parent as View).layoutParams.width.toDouble(), 1.0)
        // A block that runs past the end of the timetable is still laid out.
        assertNotNull(view.find("Borrel"))
    }
}

/** Opens [path]: each widget shows one of its texts (or what a chart draws) or images, its images if it has any, and a tap on it opens its intern-link. */
fun assertEachWidgetShowsItsDataAndOpensItsLink(path: String) {
    val main = loggedInMain("intern-link:$path")
    val page = main.topPage()
    // Groups are left out because they only hold other widgets.
    val widgets = page.currentActiveWidgets.filter { it !is WidgetGroup }
    fun failing() = widgets.filterNot { it.showsItsData() }.map { it.widgetType }
    // Waits for texts and images that load late; a timeout is swallowed, so the assertion below
    // lists the failing widget types instead of failing on a bare timeout.
    runCatching { waitUntil { failing().isEmpty() } }
    assertEquals(listOf<String>(), failing())

    // Reads the current active fragment again on each call.
    val top = { main.bigFragmentManager.getCurrentActive() }
    // Lists the widgets with an intern-link that do not open the page their link names; an empty
    // list passes. For each widget, the test taps it on every poll while the original page is
    // still on top, for up to 3000 ms, until a loaded page replaces it. A timeout is swallowed, so
    // the URL check then fails for that widget. The link "intern-link:v3/view/home" must open the
    // URL "v3/view/home", which is the part after the first colon.
    assertEquals(listOf<String>(), widgets.filter { it.json_object.optString("link").startsWith("intern-link:") }.filterNot { w ->
        runCatching { waitUntil(3000) { (top() != page).also { if (!it) w.view!!.findViewWithTag<View>("mainview").performClick() } && top()!!.getPage() != null } }
        (top()!!.getPage()?.url == w.json_object.getString("link").substringAfter(':')).also {
            // Goes back only if a page was opened, then waits for the original page so the next
            // widget starts from it.
            if (top() != page) main.onBackPressed()
            waitUntil { top() == page }
        }
    }.map { it.widgetType })
}

/**
 * Returns the first widget that is not a group and whose form data has the given key; first throws
 * NoSuchElementException when no widget has it.
 */
fun PageFragment.widget(submitName: String): Widget = currentActiveWidgets.first { it !is WidgetGroup && it.formData().containsKey(submitName) }

private fun Widget.showsItsData(): Boolean {
    // A widget without a view counts as not showing its data.
    val view = view ?: return false
    // Candidate texts leave out blank strings, any string that contains a colon, such as links,
    // and strings that start with "#", such as colours.
    val texts = json_object.strings().filter { it.isNotBlank() && ':' !in it && !it.startsWith("#") }
    val shown = view.shown()
    val imageShown = view.images().any { it.drawable is BitmapDrawable }
    // Passes for a known widget type when it has no candidate texts, when one of them is on
    // screen, or when it shows a bitmap. If its JSON holds "data:image", it must also show a
    // bitmap. For example, a widget whose only text is "Titel" and that has no image passes only
    // if "Titel" is among the shown strings.
    return this !is UnknownWidget && (texts.isEmpty() || texts.any { it in shown } || imageShown) && ("data:image" !in json_object.toString() || imageShown)
}

/**
 * Collects string values depth-first, skipping the widget-type and hash keys. Array elements that
 * are not objects are taken with toString, while numbers and booleans outside arrays are dropped.
 */
private fun JSONObject.strings(): List<String> = keys().asSequence().filter { it != "widget-type" && it != "hash" }.toList().flatMap { key ->
    when (val v = get(key)) {
        is String -> listOf(v)
        is JSONObject -> v.strings()
        is JSONArray -> (0 until v.length()).flatMap { (v.get(it) as? JSONObject)?.strings() ?: listOf(v.get(it).toString()) }
        else -> emptyList()
    }
}

/** The texts and hints a view shows, and the texts a chart draws. */
private fun View.shown(): List<String> = when (this) {
    is BarLineChartBase<*> -> drawn().filter { it.startsWith("text ") }.map { it.removePrefix("text ") }
    is TextView -> listOf(text.toString(), hint?.toString() ?: "")
    is ViewGroup -> listOfNotNull((this as? TextInputLayout)?.hint?.toString()) + (0 until childCount).flatMap { getChildAt(it).shown() }
    else -> emptyList()
}

/**
 * Collects every ImageView in the view tree, depth-first.
 */
private fun View.images(): List<ImageView> = when (this) {
    is ImageView -> listOf(this)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).images() }
    else -> emptyList()
}

/** What a view draws: "text <text>", and "rect", "circle" or "path" with the paint's colour. */
fun View.drawn(): List<String> = mutableListOf<String>().also { ops ->
    draw(object : Canvas(Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888)) {
        // Only these four calls are recorded; other canvas calls keep their normal behaviour. The
        // backing bitmap is at least 1×1 because Bitmap.createBitmap rejects a size of zero.
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { ops += "text $text" }
        // The colour is the paint's int value, which is why the tests compare against
        // Color.parseColor.
        override fun drawRect(l: Float, t: Float, r: Float, b: Float, paint: Paint) { ops += "rect ${paint.color}" }
        override fun drawCircle(x: Float, y: Float, r: Float, paint: Paint) { ops += "circle ${paint.color}" }
        override fun drawPath(path: Path, paint: Paint) { ops += "path ${paint.color}" }
    })
}
