/*
 * Shows a profile-picture input whose image and edit text both open an image picker through an
 * ImageUploadPubSub; the listener's results update what is displayed and what the form submits.
 * Two mutable strings carry the state: currentImage, which holds what is shown, and submitValue,
 * which holds what is sent. Both start from the parsed data and are overwritten by each successful
 * upload. configureView registers the upload listener before wiring the click handlers, so a pick
 * can only start once the listener is in place. formData then adds submitValue to whatever the
 * base Widget contributes.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputImageProfileWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ImageUploadPubSub

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class EiInputImageProfileWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier() = R.layout.ei_input_image_profile_widget

    val data = DataStructureEiInputImageProfileWidget(obj)

    val uploadImage: ImageUploadPubSub
    var currentImage:String
    var submitValue:String

    init{
        currentImage = data.uploadedImage
        // Until an upload succeeds, the form resubmits the existing value taken from the JSON.
        submitValue = data.value.toString()

        // The upload endpoint is the relative upload link prefixed with RestClient.baseUrl, and
        // "square" is passed as the upload setting.
        val url = RestClient.baseUrl + data.uploadLink.url
        uploadImage = ImageUploadPubSub(ImageUploadPubSub.UploadSettings(url, "square"))
    }

    override fun configureView(view: View) {
        customSeparator = SeparatorSettings(84.0f, 16.0f)

        val container: ImageHolder = view.findViewById(R.id.image)

        // The grey placeholder background remains visible whenever currentImage is blank, because
        // setImage is then skipped.
        container.backgroundColor = AppColor.placeholderGrey().toInt()


        // The listener is registered inside configureView so that the error toasts can use this
        // view's context.
        uploadImage.setOnImageUploadListener(object: ImageUploadPubSub.Response{

            override fun success(result: ImageUploadPubSub.Success) {

                // Show the uploaded image, preferring the server response over the local resource
                if (result.uploadResponse != null && result.uploadResponse.isNotBlank()){
                    currentImage  = result.uploadResponse
                    request_redraw()
                } else if (result.imageResource != null){
                    currentImage  = result.imageResource.toString()
                    request_redraw()
                }

                // A nonzero imageId wins, so imageId 42 submits "42". With a null or 0 imageId,
                // the imageResource string is submitted instead. If neither exists, only an error
                // is logged and submitValue keeps its previous value.
                if (result.imageId == null || result.imageId == 0){
                    if (result.imageResource != null){
                        submitValue = result.imageResource.toString()
                    } else {
                        AlmaLog.e(Exception("Image upload for is wrong because there is no image_id or url"))
                    }
                } else {
                    submitValue = result.imageId.toString()
                }

                AlmaLog.d("New image ${currentImage}  submit: ${submitValue}")
            }

            override fun error(exception: Exception) {
                // A friendly message is shown when printFriendlyError returns one; otherwise the
                // raw exception message is used.
                val error = AlmaLog.printFriendlyError(exception)
                AlmaLog.e(exception)

                if (error != null){
                    Toast.makeText(view.context, error, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(view.context, exception.message, Toast.LENGTH_LONG).show()
                }
            }
        })

        val pickImage = View.OnClickListener {
            // The widget itself is passed, so the picker result is tied to this widget.
            uploadImage.requestImagePicker(this)
        }

        view.findViewById<ImageHolder>(R.id.image).setOnClickListener(pickImage)
        view.findViewById<TextView>(R.id.edit_text).setOnClickListener(pickImage)

        // Next bit is just default styling and setting texts

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<TextView>(R.id.edit_text).text = data.newText
        view.findViewById<TextView>(R.id.edit_text).setWidgetStyle(data.editText_style(this))

        // image
        if (currentImage.isNotBlank()){
            // A blank currentImage leaves the ImageHolder untouched rather than clearing it.
            view.findViewById<ImageHolder>(R.id.image).setImage(currentImage)
        }
    }

    override fun formData(): FormData {
        val formData = super.formData()

        // submitValue is put even when blank, and it is added on top of the base widget's form
        // data.
        formData.put(data.submit_name, submitValue)

        return formData
    }


}
