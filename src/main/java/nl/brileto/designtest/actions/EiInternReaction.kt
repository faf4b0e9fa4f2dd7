/*
 * Builds a bottom sheet in code with an optional title, a message box, an optional photo picker
 * and an optional "send as" spinner, and posts their values when saved. The photo picker exists
 * only when the link has an imageUploadLink. Each upload result replaces imageValue, which the
 * save button reads when clicked. While the post runs, save stays disabled. Success dismisses the
 * sheet, runs any action in the answer, opens submitLink if set and calls handleOnDone. Failure
 * re-enables save and shows a toast, leaving the sheet open.
 */
package nl.brileto.designtest.actions

import android.view.Gravity
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import nl.brileto.designtest.ActionHandler.DepInjection
import nl.brileto.designtest.ActionHandler.handleOnDone
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.ImageUploadPubSub
import org.json.JSONObject

/**
 * intern-reaction-editor: a message, an optional photo and an optional "send as" choice, posted to the
 * link's url under the link's *_submit_name keys; the link's submit_link opens after a successful post.
 */
object EiInternReaction {

    fun openPopup(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        // 16 dp is converted to pixels once and used as padding on all four sides of the sheet.
        val padding = activity.convertDpToPixel(16f)
        val dialog = BottomSheetDialog(activity)

        val holder = LinearLayout(activity)
        holder.orientation = LinearLayout.VERTICAL
        holder.setPadding(padding, padding, padding, padding)

        if (link.title.isNotBlank()) {
            holder.addView(TextView(activity).also {
                it.text = link.title
                it.textSize = 18f
            })
        }

        val message = EditText(activity)
        message.setText(link.messageCurrentValue)
        message.minLines = 3
        message.gravity = Gravity.TOP
        holder.addView(message)

        // Both the upload listener and the save click capture this variable. The value sent is
        // therefore the last upload's result, or the link's current value if nothing was uploaded.
        var imageValue = link.imageCurrentValue
        val uploadLink = link.imageUploadLink
        if (uploadLink != null) {
            val size = activity.convertDpToPixel(80f)
            val image = ImageHolder(activity, null)
            image.layoutParams = LinearLayout.LayoutParams(size, size)
            // A value starting with "http" is shown as the current photo. Anything else, such as
            // an id or an empty string, shows a 40-size camera icon.
            if (imageValue.startsWith("http")) image.setImage(imageValue) else image.setIcon("md-photo-camera", 40, AppColor.black())
            holder.addView(image)

            // The upload target joins RestClient.baseUrl with the upload link's url.
            val upload = ImageUploadPubSub(ImageUploadPubSub.UploadSettings(RestClient.baseUrl + uploadLink.url, "square"))
            upload.setOnImageUploadListener(object : ImageUploadPubSub.Response {
                override fun success(result: ImageUploadPubSub.Success) {
                    val uploaded = result.uploadResponse ?: ""
                    // A non-zero imageId is sent as its decimal text; otherwise the upload's
                    // response text is sent, or an empty string when there is none. For example,
                    // imageId 42 sends "42", while imageId 0 or null sends the response text.
                    imageValue = if (result.imageId != null && result.imageId != 0) result.imageId.toString() else uploaded
                    // The preview changes only when there is response text, so an upload that
                    // returns only an id keeps the previous picture.
                    if (uploaded.isNotBlank()) image.setImage(uploaded)
                }

                override fun error(exception: Exception) {
                    AlmaLog.client_error(exception)
                    Toast.makeText(activity, R.string.app_error_photo_upload, Toast.LENGTH_LONG).show()
                }
            })
            image.setOnClickListener { upload.requestImagePicker(activity) }
            // EiReactionWidget's photo button asks for the picker right away
            if (link.imageAutoOpen == true || link.parameters.get("image") == "open") {
                upload.requestImagePicker(activity)
            }
        }

        val options = link.sendAsOptions
        // The spinner is always created, but it is only added to the sheet and read when there are
        // options.
        val sendAs = Spinner(activity)
        if (options.isNotEmpty()) {
            holder.addView(TextView(activity).also { it.text = link.sendAsLabel })
            sendAs.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, options.map { it.title })
            // Preselects the option whose value matches sendAsCurrentValue. With no match
            // indexOfFirst gives -1, and maxOf turns that into 0, the first option.
            sendAs.setSelection(maxOf(0, options.indexOfFirst { it.value == link.sendAsCurrentValue }))
            holder.addView(sendAs)
        }

        val save = Button(activity)
        save.text = link.save_button?.title ?: activity.getString(R.string.app_ok)
        save.setOnClickListener {
            // Disabling the button keeps a second tap from starting another post while one is in
            // flight.
            save.isEnabled = false
            val formData = FormData()
            formData.putAll(link.parameters)
            formData.put(link.messageSubmitName, message.text.toString())
            // The image key is sent only when the picker exists, and the send-as key only when
            // there are options. Absent parts add no key at all rather than an empty value.
            if (uploadLink != null) formData.put(link.imageSubmitName, imageValue)
            if (options.isNotEmpty()) formData.put(link.sendAsSubmitName, options[sendAs.selectedItemPosition].value)

            RestClient.defaultConnection.post(link, formData, object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    dialog.dismiss()
                    dep.page_fragment.handleOptionalActionFromJson(response)
                    link.submitLink?.let { dep.page_fragment.widgetRequestsNavigationToLinkWithoutWidget(it, true) }
                    handleOnDone(dep)
                }

                override fun fail(error: Exception) {
                    save.isEnabled = true
                    AlmaLog.client_error(error)
                    // The toast uses printFriendlyError and falls back to humanError when that
                    // returns null.
                    Toast.makeText(activity, AlmaLog.printFriendlyError(error) ?: AlmaLog.humanError(activity, error), Toast.LENGTH_LONG).show()
                }
            })
        }
        holder.addView(save)

        dialog.setContentView(holder)
        DialogManager.registerNewDialog(dialog)
        dialog.show()
    }
}
