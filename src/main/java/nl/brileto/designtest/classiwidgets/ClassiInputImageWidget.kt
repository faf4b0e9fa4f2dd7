/*
 * An image-input form widget that builds its state from a JSON object and shows either an "add
 * image" prompt or the current image, in a square layout for "rectangle" and "heading" shapes or a
 * masked round layout for any other shape. Tapping it opens an upload link. Upload results come
 * back through onMessage, which updates the shown image and stores an image id or URL for the
 * primary or secondary submit name. formData then reports those values. Rendering, message
 * handling and submission share currentImage, submitValue and submitValueSecondary.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputImageWidget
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

import org.json.JSONObject

class ClassiInputImageWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    /**
     * Parsed once at construction. Every later branch on shape, titles, icons and submit names
     * reads this object.
     */
    val data = DataStructureClassiInputImageWidget(obj)

    /**
     * A blank value means no image yet, which makes update_state show the prompt layout instead of
     * the image.
     */
    private var currentImage = data.uploadedImage
    /**
     * A stored value of 0 counts as "nothing uploaded", so it submits an empty string. Any other
     * id, for example 42, is submitted as "42".
     */
    private var submitValue = if(data.value == 0) "" else data.value.toString()
    /**
     * Same rule for the secondary submit name.
     */
    private var submitValueSecondary = if(data.secondaryValue == 0) "" else data.secondaryValue.toString()

    override fun viewResourceIdentifier(): Int = R.layout.classi_input_image_widget

    override fun configureView(view: View) {
        // All four containers start hidden. Each render helper only toggles its own square or
        // round pair, so the other pair stays GONE from here.
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.GONE

        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.GONE

        update_state(view)

        view.setOnClickListener {
            // The relative link URL is prefixed with the REST base URL. Both submit names and both
            // shapes go into the upload settings, so an upload result can be reported for either
            // name.
            val image_url = RestClient.baseUrl + data.link.url
            val link = Link.applyString(image_url, Link.Types.InternUploadLink)
            link.image_upload = PageFragment.ImageUploadSettings(
                    link.full_url,
                    data.submit_name,
                    data.secondarySubmitName,
                    data.shape,
                    data.secondaryShape
            )
            AlmaLog.d("Upload url $link")

            this.openLink(link)
        }

        // Heading and rectangle shapes get a height derived from the measured width
        view.post {
            // Inside post the view has been laid out, so measuredWidth is a real value rather than
            // 0. For example, a width of 1080 gives 540 for "rectangle" (ratio 2.0) and 635 for
            // "heading" (1080 / 1.70 ≈ 635.29, truncated by toInt).
            if (data.shape == "heading" || data.shape == "rectangle") {
                val measuredWidth = view.measuredWidth
                val ratio = if(data.shape == "rectangle") 2.0 else 1.70
                val height = measuredWidth / ratio
                view.layoutParamsSetSize(null, height.toInt())
                // The same height goes on the root and on the three square containers, so the
                // image and the prompt fill the same box. Round shapes keep their layout heights.
                view.findViewById<ImageHolder>(R.id.square_active_image).layoutParamsSetSize(null, height.toInt())
                view.findViewById<FrameLayout>(R.id.square_inactive).layoutParamsSetSize(null, height.toInt())
                view.findViewById<FrameLayout>(R.id.square_active).layoutParamsSetSize(null, height.toInt())
            }
        }
    }

    /**
     * Picks one of four renderings: the shape selects square or round, and a blank currentImage
     * selects prompt or image. It runs from configureView and again after an upload supplies a
     * fallback image.
     */
    private fun update_state(view: View) {
        if(data.shape == "rectangle" || data.shape == "heading") {
            if (currentImage.isBlank()) {
                square_no_image(view)
            } else {
                square_got_image(view)
            }
        } else {
            // The active and inactive masks both get the shape, so the prompt and the image are
            // clipped alike.
            view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMaskShapeBasedOnName(
                data.shape
            )
            view.findViewById<MaskableFrameLayout>(R.id.imageMaskInactive)
                .setMaskShapeBasedOnName(data.shape)
            if (currentImage.isBlank()) {
                round_no_image(view)
            } else {
                round_got_image(view)
            }
        }
    }

    private fun square_got_image(view: View) {
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.VISIBLE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.GONE

        view.findViewById<ImageHolder>(R.id.square_active_image).setImage(currentImage)

        view.findViewById<ImageHolder>(R.id.square_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.square_active_image).errorFallback = R.drawable.placeholder

        // A rounded, half-transparent black badge with a white border shows the edit title over
        // the square image.
        val badgeSettings = BadgeIcon.Settings(
            title = data.editTitle,
            background_color = AppColor.black().setAlpha(0.5),
            border_width = 2,
            border_color = AppColor.white(),
            text_color = AppColor.white(),
            corner_radius = 80f,
            vertical_padding_dp = 10f
        )
        view.findViewById<BadgeIcon>(R.id.square_active_badge).setSettings(badgeSettings)
    }

    fun round_got_image(view:View) {
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.GONE

        // The highlight colour sits behind the round image.
        view.findViewById<ImageHolder>(R.id.round_active_image)
            .setBackgroundColor(AppColor.highlightColor(this).toInt())

        view.findViewById<ImageHolder>(R.id.round_active_image).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.round_active_image).errorFallback = R.drawable.placeholder

        view.findViewById<ImageHolder>(R.id.round_active_image).setImage(currentImage)

        view.findViewById<TextView>(R.id.round_active_text).text = data.editTitle
        (
                view.findViewById<TextView>(R.id.round_active_text)
                .setAppTextColor(data.editTitle_style(this).text_color ?: AppColor.contrastColor(this))
        )
    }

    private fun round_no_image(view: View) {
        view.findViewById<LinearLayout>(R.id.round_active).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.round_inactive).visibility = View.VISIBLE

        // The inverted text colour is used for both icon and title, so they read against the
        // highlight background set below.
        val color = AppColor.invertedTextColor(this)
        view.findViewById<ImageHolder>(R.id.round_inactive_icon).setIcon(data.newIcon, 40, color)
        view.findViewById<TextView>(R.id.round_inactive_text).text = data.newTitle
        view.findViewById<TextView>(R.id.round_inactive_text).setAppTextColor(color)

        view.findViewById<FrameLayout>(R.id.round_inactive_background).setBackgroundColor(
            AppColor.highlightColor(
                this
            ).toInt()
        )
    }

    private fun square_no_image(view: View) {
        view.findViewById<FrameLayout>(R.id.square_active).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.square_inactive).visibility = View.VISIBLE

        val color = AppColor.invertedTextColor(this)
        view.findViewById<ImageHolder>(R.id.square_inactive_icon).setIcon(data.newIcon, 40, color)
        view.findViewById<TextView>(R.id.square_inactive_text).text = data.newTitle
        view.findViewById<TextView>(R.id.square_inactive_text).setAppTextColor(color)

        view.findViewById<FrameLayout>(R.id.square_inactive).setBackgroundColor(
            AppColor.highlightColor(
                this
            ).toInt()
        )
    }

    override fun onMessage(message: WidgetMessage) {
        // Read once. If the widget has no view yet, the state below is still updated but no redraw
        // happens.
        val view = this.view
        if (message.type == WidgetMessage.Type.ONUPLOAD) {
            val url = message.parameters["url"] as? String
            val image_id = message.parameters["image_id"] as? Int
            val fallback = message.parameters["fallback"] as? String
            val name = message.parameters["submit_name"] as? String

            AlmaLog.d("Uploaded url for $name: $url image_id:$image_id")
            // The message is routed by submit name. Only the primary name changes the shown image,
            // while the secondary name only changes its submit value.
            if (name == data.submit_name) {
                if(fallback != null) {
                    this.currentImage = fallback
                    if (view != null) {
                        AlmaLog.d("IMAGE SET $currentImage")
                        update_state(view)
                    }
                }
                // A non-zero image id wins over the URL. For example, id 15 with any URL submits
                // "15". A null or 0 id with a non-blank URL submits the URL. With neither, an
                // error is logged and the previous value is kept.
                if (image_id == null || image_id == 0) {
                    if (url == null || url.isBlank()) {
                        AlmaLog.e(Exception("Image upload for $name is wrong because there is no image_id or url"))
                    } else {
                        this.submitValue = url
                    }
                } else {
                    this.submitValue = image_id.toString()
                }
            } else if (name == data.secondarySubmitName) {
                if (image_id == null || image_id == 0) {
                    if (url == null || url.isBlank()) {
                        AlmaLog.e(Exception("Image upload2 for $name is wrong because there is no image_id or url"))
                    } else {
                        this.submitValueSecondary = url
                    }
                } else {
                    this.submitValueSecondary = image_id.toString()
                }
            }
            // Runs for every ONUPLOAD message, even when the name matches neither submit name.
            this.clearWidgetsWithName(data.onfocusClearGroup)
        } else if (message.type == WidgetMessage.Type.UPLOAD_ERROR) {
            val error = message.parameters["error"] as? String
            // The upload error text is shown to the user as a long toast.
            Toast.makeText(this.activity, error, Toast.LENGTH_LONG).show()
        }
    }

    override fun getSubmitName(): String {
        return data.submit_name
    }

    /**
     * The primary name is always included, possibly with an empty string. The secondary name is
     * added only when it is non-blank.
     */
    override fun formData(): FormData {
        val formData = FormData()
        formData.put(data.submit_name, submitValue)
        if(data.secondarySubmitName.isNotBlank())
            formData.put(data.secondarySubmitName, submitValueSecondary)
        return formData
    }
}
