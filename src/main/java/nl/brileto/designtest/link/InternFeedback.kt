/*
 * Runs a two-step feedback bottom sheet configured from JSON: a star rating, then a comment prompt
 * chosen by whether the rating reaches a threshold, then a thank-you screen with a check animation
 * before the dialog closes itself. run builds the view, sets which step is visible and wires the
 * listeners. Rating changes, the next and back buttons, focus loss and submit each call
 * submitValues, which posts a fresh snapshot of the answers. The listeners and submitValues share
 * currentRating, currentQuestion and currentExplanation. crossFade, crossFadeText and fadeIn
 * provide the transitions between steps.
 */
package nl.brileto.designtest.link

import android.animation.LayoutTransition
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import cdflynn.android.library.checkview.CheckView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.NumberFormat
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setOnAfterTextChanged
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import org.json.JSONObject

class InternFeedback(val json: JSONObject) : Link(json), SelfContainedLinkInterface {
    /**
     * The submit_name_* values become the form field keys in submitValues, and each is paired with
     * the text the user saw.
     */
    private val submitNameStarsQuestion = json.getStringWithDefault("submit_name_stars_question", "")
    private val submitNameStarsAnswer = json.getStringWithDefault("submit_name_stars_answer", "")

    private val submitNameTextQuestion = json.getStringWithDefault("submit_name_text_question", "")
    private val submitNameTextAnswer = json.getStringWithDefault("submit_name_text_answer", "")

    private val submitNameStarsButtonTitle = json.getStringWithDefault("submit_name_stars_button_title", "")
    private val submitNameTextButtonTitle = json.getStringWithDefault("submit_name_text_button_title", "")

    /**
     * Ratings at or above this value get highStarsQuestion. With the default 2.5, a rating of 2.5
     * gets the high question and 2.0 gets the low one.
     */
    private val minStarsPositive = json.optDouble("min_stars_positive", 2.5)

    private val thankYouTitle = json.getStringWithDefault("thank_you_title", "")
    private val thankYouText = json.getStringWithDefault("thank_you_text", "")
    private val starQuestion = json.getStringWithDefault("stars_question", "")
    private val lowStarsQuestion = json.getStringWithDefault("low_stars_question", "")
    private val highStarsQuestion = json.getStringWithDefault("high_stars_question", "")
    private val nextText = json.getStringWithDefault("stars_button_title", "")
    private val submitText = json.getStringWithDefault("text_button_title", "")

    /**
     * State shared between the listeners and submitValues. currentExplanation stays blank until
     * text is entered, and while it is blank the comment fields are left out of the post.
     */
    var currentQuestion = ""
    var currentExplanation = ""
    var currentRating = 0f


    override fun run(dep: ActionHandler.DepInjection) {
        // stepText is formatted with the current step and the total, as in String.format(stepText,
        // 1, 2) for the first step.
        val stepText = json.getStringWithDefault("step_text", dep.activity.getString(R.string.app_feedback_step_text))

        val dialog = FeedbackBottomSheetDialog(dep.activity)
        val view = dep.activity.inflate(R.layout.intern_feedback_holder)

        // The LayoutTransition to add changes in the layout container smoothly
        val animator = LayoutTransition()
        // Only the children of wholeHolder animate when steps appear or disappear; its ancestors
        // are not animated.
        animator.setAnimateParentHierarchy(false)
        view.findViewById<LinearLayout>(R.id.wholeHolder).layoutTransition = animator

        // Only the rating step is visible at first; the comment and final steps are shown later by
        // crossFade.
        view.findViewById<LinearLayout>(R.id.step_rating).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.step_comment).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.step_final).visibility = View.GONE

        view.findViewById<Button>(R.id.nextButton).text = nextText
        view.findViewById<Button>(R.id.submitButton).text = submitText

        view.findViewById<TextView>(R.id.rating_title).text = starQuestion
        view.findViewById<TextView>(R.id.step_title).text = String.format(stepText, 1, 2)

        // The back and alternate-next icons stay hidden until step two opens. The alternate-next
        // icon is dimmed to 0.3 until the comment is non-blank.
        view.findViewById<ImageHolder>(R.id.backbutton).visibility = View.INVISIBLE
        view.findViewById<ImageHolder>(R.id.backbutton).setIcon("md-arrow-back", 20, AppColor.black())
        view.findViewById<ImageHolder>(R.id.altNextButton).visibility = View.INVISIBLE
        view.findViewById<ImageHolder>(R.id.altNextButton).setIcon("md-check", 20, AppColor.black())
        view.findViewById<ImageHolder>(R.id.altNextButton).alpha = 0.3f


        // Each rating change stores the rating and darkens the dim. When no next-button title is
        // configured, it advances to step two at once by clicking next programmatically; otherwise
        // it slides the next button in. Every change also posts the values.
        view.findViewById<RatingBar>(R.id.rating).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            currentRating = rating
            dialog.window?.setDimAmount(0.7f)
            if (nextText.isBlank()) {
                view.findViewById<Button>(R.id.nextButton).performClick()
            } else {
                fadeIn(view.findViewById<Button>(R.id.nextButton))
            }
            submitValues()
        }

        view.findViewById<Button>(R.id.nextButton).setOnClickListener {
            view.findViewById<TextView>(R.id.step_title).crossFadeText(String.format(stepText, 2, 2))

            view.findViewById<LinearLayout>(R.id.step_rating).crossFade(view.findViewById<LinearLayout>(R.id.step_comment))

            val numberFormater = NumberFormat.getInstance()
            numberFormater.setMaximumFractionDigits(1)

            // For example, with minStarsPositive 2.5 a rating of 3.0 selects highStarsQuestion and
            // 2.0 selects lowStarsQuestion.
            val qm = if (currentRating >= minStarsPositive) highStarsQuestion else lowStarsQuestion

            // The rating is formatted with at most one fraction digit in the default locale, so
            // 3.5 shows as 3.5 and 4.0 as 4.
            currentQuestion = String.format(qm, numberFormater.format(currentRating))
            view.findViewById<TextView>(R.id.comment_title).text = currentQuestion
            submitValues()

            fadeIn(view.findViewById<ImageHolder>(R.id.backbutton))
            fadeIn(view.findViewById<ImageHolder>(R.id.altNextButton))

            // A new back listener is attached each time step two opens. It replaces itself with an
            // empty listener when used, so it acts once per visit.
            view.findViewById<ImageHolder>(R.id.backbutton).setOnClickListener {
                view.findViewById<TextView>(R.id.step_title).crossFadeText(String.format(stepText, 1, 2))
                view.findViewById<LinearLayout>(R.id.step_comment).crossFade(view.findViewById<LinearLayout>(R.id.step_rating))

                view.findViewById<ImageHolder>(R.id.backbutton).setOnClickListener { }
                view.findViewById<ImageHolder>(R.id.backbutton).visibility = View.INVISIBLE
                view.findViewById<ImageHolder>(R.id.altNextButton).visibility = View.INVISIBLE

                submitValues()
            }
        }

        // Done as the IME action together with a plain text raw input type makes the keyboard
        // offer a Done key.
        view.findViewById<EditText>(R.id.comment_edittext).imeOptions = EditorInfo.IME_ACTION_DONE
        view.findViewById<EditText>(R.id.comment_edittext).setRawInputType(InputType.TYPE_CLASS_TEXT)



        // Losing focus applies the same sync as the text watcher below and also posts the values,
        // so a finished comment is sent before submit is pressed.
        view.findViewById<EditText>(R.id.comment_edittext).setOnFocusChangeListener { _, b ->
            if (!b) {
                currentExplanation = view.findViewById<EditText>(R.id.comment_edittext).text.toString()
                view.findViewById<ImageHolder>(R.id.altNextButton).alpha = if (currentExplanation.isBlank()) 0.3f else 1.0f
                view.findViewById<Button>(R.id.submitButton).isEnabled = !currentExplanation.isBlank()
                submitValues()
            }
        }

        // Keep the explanation and the submit controls in sync with the typed text
        view.findViewById<EditText>(R.id.comment_edittext).setOnAfterTextChanged {
            currentExplanation = it.toString()
            view.findViewById<ImageHolder>(R.id.altNextButton).alpha = if (currentExplanation.isBlank()) 0.3f else 1.0f
            view.findViewById<Button>(R.id.submitButton).isEnabled = !currentExplanation.isBlank()
        }

        // Shared by both submit controls. submitValues runs right away, while the UI change is
        // posted to run after the current event. Timeline: the final step fades in from 600 to
        // 1200 ms, the check and texts appear at 1000 ms, and the dialog is dismissed at 3600 ms.
        val onSubmit: (View) -> Unit = {
            it.post {
                val context = view.context

                context.hideKeyboard(view.findViewById<EditText>(R.id.comment_edittext))

                view.findViewById<TextView>(R.id.final_title).text = thankYouTitle
                view.findViewById<TextView>(R.id.final_text).text = thankYouText

                view.findViewById<TextView>(R.id.step_title).crossFadeText("")
                view.findViewById<LinearLayout>(R.id.header_holder).visibility = View.GONE
                view.findViewById<ImageHolder>(R.id.backbutton).visibility = View.INVISIBLE
                view.findViewById<ImageHolder>(R.id.altNextButton).visibility = View.INVISIBLE

                view.findViewById<LinearLayout>(R.id.step_comment).crossFade(view.findViewById<LinearLayout>(R.id.step_final))
                view.postDelayed({
                    view.findViewById<CheckView>(R.id.check).check()

                    fadeIn(view.findViewById<TextView>(R.id.final_title))
                    fadeIn(view.findViewById<TextView>(R.id.final_text))
                }, 1000)

                view.postDelayed({
                    dialog.dismiss()
                }, 3600)
            }

            submitValues()
        }

        view.findViewById<ImageHolder>(R.id.altNextButton).setOnClickListener(onSubmit)
        view.findViewById<Button>(R.id.submitButton).setOnClickListener(onSubmit)

        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)

        DialogManager.registerNewDialog(dialog)
        dialog.show()
        // The dim starts light after show and is raised to 0.7 once a rating is given.
        dialog.window?.setDimAmount(0.2f)
    }

    /**
     * Adds no behaviour to BottomSheetDialog.
     */
    class FeedbackBottomSheetDialog(context: Context) : BottomSheetDialog(context)

    /**
     * this fades out over 200 ms. At 600 ms the views swap visibility, and other fades in from 600
     * to 1200 ms. other starts at alpha 0 so it does not appear before its fade.
     */
    private fun View.crossFade(other: View) {
        other.alpha = 0f

        this.animate().alpha(0f).setDuration(200)
        this.postDelayed({
            other.visibility = View.VISIBLE
            this.visibility = View.GONE
        }, 600)
        other.animate().alpha(1f).setStartDelay(600).duration = 600
        other.bringToFront()
    }

    /**
     * The text is swapped at 300 ms, while the 500 ms fade-out is still running. The fade back to
     * full alpha then replaces that fade-out.
     */
    private fun TextView.crossFadeText(newString: String) {
        this.animate().alpha(0f).setDuration(500)
        this.postDelayed({
            this.text = newString
            this.animate().alpha(1f).setDuration(600)
        }, 300)
    }

    /**
     * Despite its name, this does not change alpha. It makes the view visible and slides it up 500
     * pixels into place over 500 ms, speeding up as it goes.
     */
    private fun fadeIn(view: View) {
        view.visibility = View.VISIBLE
        val animation = TranslateAnimation(0f, 0f, 500f, 0f)
        animation.interpolator = AccelerateInterpolator()
        animation.duration = 500

        val set = AnimationSet(true)
        set.addAnimation(animation)

        view.animation = set
    }


    /**
     * Builds a new FormData on each call, so every post is a full snapshot rather than a delta.
     * The response is only logged, and failures are logged without a retry here.
     */
    private fun submitValues() {
        val formdata = FormData()

        formdata.put(submitNameStarsQuestion, starQuestion)
        formdata.put(submitNameStarsAnswer, currentRating.toString())
        formdata.put(submitNameStarsButtonTitle, nextText)

        // The question, answer and button title for the comment are sent together, and only when a
        // non-blank comment exists. A post after the rating alone carries just the three star
        // fields.
        if (!currentExplanation.isBlank()) {
            formdata.put(submitNameTextQuestion, currentQuestion)
            formdata.put(submitNameTextAnswer, currentExplanation)
            formdata.put(submitNameTextButtonTitle, submitText)
        }

        val rc = RestClient.reliableConnection

        rc.post(this, formdata, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                AlmaLog.d("Got results " + response)
            }

            override fun fail(error: Exception) {
                AlmaLog.e(error)
            }
        })
    }

}
