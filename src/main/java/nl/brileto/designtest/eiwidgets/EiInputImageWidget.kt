/*
 * Renders an image input in one of four layouts (square or round, each with or without an image)
 * and sends the user to an upload page instead of picking an image locally. A click opens an
 * InternUploadLink carrying this widget's submit name and shape. The outcome arrives later as a
 * WidgetMessage: onMessage matches the submit name, updates currentImage and submitValue, and
 * reruns update_state on the current view. configureView hides all four containers first, so
 * update_state only has to reveal the pair for the chosen shape. formData returns just this
 * widget's own field.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputImageWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setMaskShapeBasedOnName
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class EiInputImageWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier() = R.layout.classi_input_image_widget

    val data: DataStructureEiInputImageWidget = DataStructureEiInputImageWidget(obj)

    private var currentImage: String = data.uploadedImage
    /**
     * A value of 0 counts as no value, so 0 gives "" while 17 gives "17".
     */
    private var submitValue: String = if (data.value != 0) data.value.toString() else ""

    override fun configureView(view: View) {

        preloadLink(data.link)

        // All four containers are hidden because each state helper only toggles its own shape's
        // pair; without this, the other shape's containers could keep their layout visibility.
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.GONE
        update_state(view)

        view.setOnClickListener {

            // The link is rebuilt on every click from RestClient.baseUrl plus the relative link
            // URL.
            val link = Link.applyString(RestClient.baseUrl + data.link.url,
                    Link.Types.InternUploadLink)

            // The submit name placed here is what onMessage later compares, so an upload result
            // reaches only the widget that started it.
            link.image_upload =  PageFragment.ImageUploadSettings(link.full_url, data.submit_name, "", data.shape, "")

            AlmaLog.d("Upload url ${link}")

            openLink(link)
        }

        // Posting defers this step until after layout, when measuredWidth is known. A heading gets
        // height width / 1.7, so a width of 340 gives a height of 200, applied to the root and the
        // square containers with only the height passed.
        view.post {
            if (data.shape == "heading"){
                val width = view.measuredWidth
                val height = (width / 1.7).toInt()

                view.layoutParamsSetSize(null, height)
                view.findViewById<ImageHolder>(R.id.square_active_image).layoutParamsSetSize(null, height)
                view.findViewById<FrameLayout>(R.id.square_inactive).layoutParamsSetSize(null, height)
                view.findViewById<FrameLayout>(R.id.square_active).layoutParamsSetSize(null, height)
            }
        }
    }

    /**
     * "rectangle" and "heading" use the square layouts, while every other shape, including unknown
     * names, uses the round masked layouts. A blank currentImage selects the no-image variant.
     */
    private fun update_state(view: View){

        if (data.shape == "rectangle" || data.shape == "heading"){
            if (currentImage.isBlank()) {
                squareNoImage(view)
            } else {
                squareGotImage(view)
            }
        } else {
            if (currentImage.isBlank()){
                roundNoImage(view)
            } else {
                roundGotImage(view)
            }
        }
    }

    /**
     * The image, its placeholder and its error fallback are set, along with an edit badge that
     * shows editTitle in white on half-transparent black.
     */
    private fun squareGotImage(view: View){
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.VISIBLE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.GONE

        view.findViewById<ImageHolder>(R.id.square_active_image).setImage(currentImage)
        view.findViewById<ImageHolder>(R.id.square_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.square_active_image).errorFallback = R.drawable.placeholder

        view.findViewById<BadgeIcon>(R.id.square_active_badge).setSettings(BadgeIcon.Settings(
                data.editTitle,
                AppColor.black().setAlpha(0.5),
                2,
                AppColor.white(),
                AppColor.white(),
                80.0f, 10.0f))
    }

    /**
     * The highlight colour is set as the background behind the image, and the mask takes its
     * outline from the shape name.
     */
    fun roundGotImage(view: View){
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.GONE

        view.findViewById<ImageHolder>(R.id.round_active_image).backgroundColor =
                AppColor.highlightColor(this).toInt()
        view.findViewById<ImageHolder>(R.id.round_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.round_active_image).errorFallback = R.drawable.placeholder

        view.findViewById<ImageHolder>(R.id.round_active_image).setImage(currentImage)
        view.findViewById<TextView>(R.id.round_active_text).text = data.editTitle
        view.findViewById<TextView>(R.id.round_active_text).setAppTextColor(
                // Fall back to the contrast colour when the style sets no text colour
                data.editTitle_style(this).text_color ?: AppColor.contrastColor(this))

        view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMaskShapeBasedOnName(data.shape)
    }

    /**
     * With no image, the round variant shows data.newIcon at size 40 and newTitle, both in the
     * inverted text colour on a highlight-coloured background.
     */
    private fun roundNoImage(view: View){
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.VISIBLE

        // inactive data

        val text_color = AppColor.invertedTextColor(this)

        view.findViewById<ImageHolder>(R.id.round_inactive_icon).setIcon(
                data.newIcon, 40, text_color)

        view.findViewById<TextView>(R.id.round_inactive_text).text = data.newTitle
        view.findViewById<TextView>(R.id.round_inactive_text).setAppTextColor(text_color)

        view.findViewById<FrameLayout>(R.id.round_inactive_background).backgroundColor =
                AppColor.highlightColor(this).toInt()

        view.findViewById<MaskableFrameLayout>(R.id.imageMaskInactive).setMaskShapeBasedOnName(data.shape)
    }

    /**
     * This mirrors roundNoImage, except that no mask is applied and the highlight colour goes on
     * square_inactive itself.
     */
    private fun squareNoImage(view: View){
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.VISIBLE

        // inactive data

        val text_color = AppColor.invertedTextColor(this)

        view.findViewById<ImageHolder>(R.id.square_inactive_icon).setIcon(
                data.newIcon, 40, text_color)

        view.findViewById<TextView>(R.id.square_inactive_text).text = data.newTitle
        view.findViewById<TextView>(R.id.square_inactive_text).setAppTextColor(text_color)

        view.findViewById<FrameLayout>(R.id.square_inactive).backgroundColor =
                AppColor.highlightColor(this).toInt()
    }

    override fun onMessage(message: WidgetMessage) {
        // The view is copied into a local variable so the null check holds. If there is no view
        // yet, only the values change and the display is left as it is.
        val widgetView = view

        if (message.type == WidgetMessage.Type.ONUPLOAD){
            val url = message.parameters["url"] as? String
            val image_id = message.parameters["image_id"] as? Int
            val fallback = message.parameters["fallback"] as? String

            val submit_name = message.parameters["submit_name"] as? String
            AlmaLog.d("Uploaded url for ${submit_name}: " + url + " image_id:" + image_id)

            // Messages carrying another widget's submit name are ignored.
            if (submit_name == data.submit_name){
                // The displayed image changes only when a fallback string is present; a message
                // with only image_id or url updates submitValue alone.
                if (fallback != null) {
                    currentImage = fallback

                    if (widgetView != null) {
                        AlmaLog.d("IMAGE SET " + currentImage)
                        update_state(widgetView)
                    }
                }

                // A nonzero image_id is preferred, so image_id 5 submits "5". Otherwise a
                // non-blank url is submitted. If neither exists, only an error is logged and
                // submitValue is unchanged.
                if (image_id != null && image_id != 0){
                    submitValue = image_id.toString()
                } else if (url != null && !url.isBlank()) {
                    submitValue = url
                } else {
                    AlmaLog.e(Exception("Image upload for ${submit_name} is wrong because there is no image_id or url"))
                }
            }


        } else if (message.type == WidgetMessage.Type.UPLOAD_ERROR){
            val error = message.parameters["error"] as? String
            // The toast uses the widget's activity, and error may be null if the parameter is
            // missing or not a String.
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * This returns data.submit_name, the same name passed in the upload link's settings when the
     * widget is clicked.
     */
    override fun getSubmitName() = data.submit_name

    override fun formData(): FormData {
        // A fresh FormData is used instead of super.formData(), so only this widget's submit name
        // and value are sent.
        val formData = FormData()
        formData.put(data.submit_name, submitValue)
        return formData
    }

}
