/*
 * Tests form submission against the test backend. The cases covered are a submit that posts fields
 * and shows the answer as a toast, a failure that shows the server's message in an alert, and a
 * required field that holds the submit back until it is filled. The rest are a chained submit that
 * then opens another page and an inline submit whose answer shows in a popup while the page stays.
 * Buttons and fields are found by their texts.
 */
package nl.brileto.designtest

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp") // a tall screen: the widgets of a page on it
class FormsTest {
    /**
     * Lazy, so the form page opens only in the tests that use it; JUnit creates a new instance of
     * the class for each test.
     */
    private val form by lazy { loggedInMain("intern-link:v3/view/form") }

    @Test
    fun submitPostsTheFieldsAndShowsTheAnswer() {
        val main = loggedInMain("intern-link:v3/view/profile")
        main.topPage().view!!.click("Naam")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.window!!.decorView.find("Demo Gebruiker") as EditText).setText("Piet")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the confirmed name reach the widget before the save button is tapped.
        ShadowLooper.idleMainLooper()
        main.topPage().view!!.click("Opslaan")
        // The toast holds the new name, which shows that the posted field reached the server's
        // answer.
        waitUntil { ShadowToast.showedToast("Je gegevens zijn opgeslagen, Piet.") }
    }

    @Test
    fun failedSubmitShowsTheServerMessage() {
        form.topPage().view!!.click("Inschrijven")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == "De inschrijving is gesloten." }
    }

    @Test
    fun requiredFieldBlocksTheSubmitUntilFilled() {
        val field = form.topPage().view!!.findViewById<EditText>(R.id.text_field)
        assertNotNull(form.topPage().view!!.findViewById<TextInputLayout>(R.id.hint_holder).error)
        // The dialog shown before the tap, to compare with the one shown after it.
        val before = ShadowDialog.getLatestDialog()
        form.topPage().view!!.click("Registreren")
        assertSame(before, ShadowDialog.getLatestDialog()) // no "sending" progress: nothing was sent

        field.setText("Piet")
        // Lets the field's validation run again after the text change.
        ShadowLooper.idleMainLooper()
        assertNull(form.topPage().view!!.findViewById<TextInputLayout>(R.id.hint_holder).error)
        form.topPage().view!!.click("Registreren")
        waitUntil { form.topPage().getPage()?.url == "v3/view/profile" }
        // The registration answer names the value that was typed in, after the next page has
        // opened.
        assertTrue(ShadowToast.showedToast("Welkom, Piet!"))
    }

    @Test
    fun chainSubmitPostsThenOpensTheNextStep() {
        form.topPage().view!!.click("Volgende stap")
        waitUntil { form.topPage().getPage()?.url == "v3/view/profile" }
        assertTrue(ShadowToast.showedToast("Stap 1 is opgeslagen."))
    }

    @Test
    fun inlineSubmitShowsTheAnswerInAPopup() {
        val home = loggedInMain().get()
        home.topPage().view!!.click("Aanmelden")
        waitUntil { "Demo Gebruiker, je bent aangemeld." in ShadowDialog.getLatestDialog()?.window?.decorView?.texts().orEmpty() }
        // An inline submit leaves the home page in place.
        assertEquals("v3/view/home", home.topPage().getPage()?.url)
    }
}
