/*
 * Gathers form data from the current page and its active widgets, adds the link's own parameters,
 * and posts it all through RestClient while a non-cancelable progress dialog is shown. On success
 * the progress dialog is replaced by a popup built from the response fields message, icon, color,
 * title, link, link_title, wait_time and succes. On failure the progress dialog itself shows the
 * error and closes two seconds later. Both paths broadcast REQUEST_FINALIZED to the widgets and
 * call ActionHandler.handleOnDone only when the visible dialog is dismissed, so completion follows
 * dismissal rather than the arrival of the response.
 */
package nl.brileto.designtest.link

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getTruthy
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

/**
 * A link action that runs entirely from the data in dep and needs nothing from its caller beyond
 * that.
 */
class InternInlineSubmit(json: JSONObject) : Link(json), SelfContainedLinkInterface {

    override fun run(dep: ActionHandler.DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        DialogManager.closeIfBottomSheet()
        // The user cannot cancel this dialog, because it is closed only by the success callback or
        // by the delayed dismiss in fail.
        val dialog = ProgressDialog(activity).apply {
            isIndeterminate = true
            setMessage(link.text)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }

        // Page data is collected before widget data, and link.parameters are added after both, so
        // any key the link predefines is written last.
        val formData = getFormDataFromPageFragment(page_fragment)
        AlmaLog.d("Parameters: $link $formData")

        // Add anything that is predefined in this link
        formData.putAll(link.parameters)

        RestClient.defaultConnection.post(link, formData, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                // The progress dialog closes before the response is parsed, so a slow popup build
                // never leaves the spinner on screen.
                dialog.dismiss()  // Immediately, when a response is handled
                AlmaLog.d(response.toString(2))
                val alert = Dialog(activity)

                val defaultMessage = activity.getString(R.string.app_loading_intern_inline_submit)
                val displayMessage = response.getStringWithDefault("message", defaultMessage)
                val displayIcon = response.optIcon("icon", "md-check")
                // Milliseconds to wait before auto-dismiss, 3000 by default, converted to Long for
                // Handler.postDelayed.
                val autoDismiss = response.optInt("wait_time", 3000).toLong()
                // Three states: with no "succes" key, success is null, giving a black circle, no
                // buttons and auto-dismiss. With {"succes": false} it is false, giving a red
                // circle, a vibration and buttons. A truthy value gives green.
                val success = if (response.has("succes")) response.getTruthy("succes", false) else null
                // A "color" field in the response overrides the color chosen from success.
                val color = response.optColor("color", when (success) {
                    null -> AppColor.black()
                    true -> AppColor.classi_green
                    else -> AppColor.classi_red
                })

                alert.setCancelable(true)
                alert.setCanceledOnTouchOutside(true)

                val layout = activity.inflate(R.layout.classi_alert_popup)

                // Element: circle
                (layout.findViewById(R.id.top_icon_holder) as FrameLayout).setColoredCircle(color)

                // Element: Icon
                (layout.findViewById(R.id.top_icon) as ImageHolder).setIcon(displayIcon, 40, AppColor.white())

                // Element: text
                (layout.findViewById(R.id.subtitle) as TextView).text = displayMessage

                // Element: title (optional)
                val title = response.getStringWithDefault("title", "")
                // A blank or missing title hides the title view, leaving only the icon and
                // message.
                if (title.isNotBlank()) {
                    (layout.findViewById(R.id.title) as TextView).visibility = View.VISIBLE
                    alert.setTitle(title)
                    (layout.findViewById(R.id.title) as TextView).text = title
                } else {
                    (layout.findViewById(R.id.title) as TextView).visibility = View.GONE
                }

                // Element: buttons (optional)
                var stop_action_handler = false

                (layout.findViewById(R.id.firstbutton) as FrameLayout).visibility = View.GONE
                (layout.findViewById(R.id.secondbutton) as FrameLayout).visibility = View.GONE
                // Buttons start hidden and are shown only when success is known. The null case
                // falls through to the auto-dismiss at the end.
                if (success != null) {
                    // Style the buttons
                    (layout.findViewById(R.id.firstbutton) as FrameLayout).setRoundedBackground(color, null, 1, 10f)
                    (layout.findViewById(R.id.secondbutton) as FrameLayout).setRoundedBackground(color, null, 1, 10f)

                    // link_title labels the action button only, and only when a "link" is present.
                    val buttonText1 = response.getStringWithDefault("link_title", "")  // General button has self-explaining text
                    if (success == false) {
                        // Attention!
                        val vibratorService = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        // VibrationEffect needs API 26 (O). Older devices use the deprecated
                        // duration-only call with the same 500 ms.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val vibe = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)
                            vibratorService.vibrate(vibe)
                        } else {
                            @Suppress("DEPRECATION")
                            vibratorService.vibrate(500)
                        }
                    }

                    // Add a second action (optional)
                    val secondAction = response.optLink("link")
                    // With a defined link, the first button runs it and the second closes the
                    // popup. Without one, a success closes by itself after wait_time, while a
                    // failure waits for the Close button.
                    if (secondAction.isDefined()) {
                        // Show an extra button with this action
                        (layout.findViewById(R.id.firstbutton) as FrameLayout).visibility = View.VISIBLE
                        (layout.findViewById(R.id.firstbutton_title) as TextView).text = buttonText1
                        (layout.findViewById(R.id.firstbutton) as FrameLayout).setOnClickListener {
                            // The dismiss listener reads this flag, so it must be set before
                            // dismiss(). It stops the response's optional action from running on
                            // top of the link the user picked.
                            stop_action_handler = true  // Prevents later action from happening.
                            alert.dismiss()
                            // If option_widget is null, the popup still closes but no link opens.
                            dep.option_widget?.openLink(secondAction)
                        }
                        (layout.findViewById(R.id.secondbutton) as FrameLayout).visibility = View.VISIBLE
                        (layout.findViewById(R.id.secondbutton_title)as TextView).text = activity.getText(R.string.app_close)
                        (layout.findViewById(R.id.secondbutton) as FrameLayout).setOnClickListener {
                            alert.dismiss()
                        }

                    } else {
                        // There is no second action, therefore this button is the close button
                        if (success == true) {
                            // Automatically dismiss alert after {wait_time} milliseconds
                            Handler().postDelayed({ alert.dismiss() }, autoDismiss)
                        } else {
                            (layout.findViewById(R.id.secondbutton) as FrameLayout).visibility = View.VISIBLE
                            (layout.findViewById(R.id.secondbutton_title) as TextView).text = activity.getText(R.string.app_close)
                            (layout.findViewById(R.id.secondbutton) as FrameLayout).setOnClickListener {
                                alert.dismiss()
                            }
                        }
                    }
                } else {
                    // Automatically dismiss alert after {wait_time} milliseconds
                    Handler().postDelayed({ alert.dismiss() }, autoDismiss)
                }

                // The layout is attached only after every element and listener is set up.
                alert.setContentView(layout)

                // This runs on every kind of dismissal: a button, auto-dismiss, the back key or a
                // tap outside. It finishes the action first, then runs the response's optional
                // action unless a button asked to skip it.
                alert.setOnDismissListener {
                    ActionHandler.handleOnDone(dep)

                    if (!stop_action_handler) {
                        page_fragment.handleOptionalActionFromJson(response)
                    }
                }

                // Notify widgets that the request is finished
                page_fragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED,
                        "from inline submit"))
                // The window is stretched to full width with wrapping height, and this call comes
                // after show().
                alert.show()
                alert.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }


            // There is no separate alert on failure, because the still-open progress dialog is
            // reused to show the error text.
            override fun fail(error: Exception) {
                val errorMessage = AlmaLog.printFriendlyError(error)
                if (errorMessage != null) {
                    dialog.setMessage(errorMessage)
                } else {
                    dialog.setMessage(activity.getString(R.string.app_error_unknown))
                }
                // Network errors are shown to the user but are not logged as errors.
                if (!AlmaLog.isNetworkError(error)) AlmaLog.e(error)
                // The dismiss listener is attached right after scheduling, well before the two
                // seconds pass, so handleOnDone still runs when the delayed dismiss fires.
                Handler().postDelayed({ dialog.dismiss() }, 2000)
                dialog.setOnDismissListener {
                    ActionHandler.handleOnDone(dep)
                }

                // Notify widgets that the request is finished
                page_fragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED,
                        "from inline submit"))
            }
        })
    }


    /**
     * Builds a new FormData for each submit, so values from an earlier request are not carried
     * over.
     */
    private fun getFormDataFromPageFragment(page_fragment: PageFragment): FormData {
        // Get the form data from the Page and the active widgets
        val formData = FormData()

        // If the fragment has no page, only the widgets contribute.
        page_fragment.getPage()?.let { page ->
            formData.putAll(page.formData())
        }

        // Widgets are merged after the page, in the order currentActiveWidgets returns them.
        page_fragment.currentActiveWidgets.forEach { element ->
            formData.putAll(element.formData())
        }
        // The caller adds the link's parameters to this result before posting.
        return formData
    }

}
