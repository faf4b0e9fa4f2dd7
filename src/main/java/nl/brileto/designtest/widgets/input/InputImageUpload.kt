/*
 * Renders an image-upload form field with a title, a tappable upload icon and an image preview,
 * and submits the image URL as its form value. Tapping the icon opens the upload link with upload
 * settings, and the upload's progress, result or error arrives later as a WidgetMessage in
 * onMessage. The fields value and preview are shared between configureView, onMessage and
 * formData: onMessage overwrites them after a successful upload, so the next formData call sends
 * the new URL.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.TextView
import android.widget.Toast
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import nl.brileto.designtest.utilities.datastructures.WidgetMessage.Type
import org.json.JSONObject

class InputImageUpload(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val upload_link = obj.getStringWithDefault("upload_link", "")
    val icon: String = obj.optString("icon", "md-upload")
    var value = obj.getStringWithDefault("value", "")
    /**
     * Starts from the same "value" key as value, so the preview initially shows the stored image
     * URL.
     */
    var preview = obj.getStringWithDefault("value", "")

    override internal fun viewResourceIdentifier(): Int = R.layout.input_image_upload

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.progress).visibility = View.GONE
        view.findViewById<TextView>(R.id.textView6).text = title
        view.findViewById<ImageHolder>(R.id.icon).setIcon(icon, 50, AppColor.black())
        // The preview image is only loaded when value holds something other than blank text or the
        // literal string "null".
        if (!value.isBlank() && value != "null") {
            val holder = view.findViewById<ImageHolder>(R.id.image_preview)
            holder.setImage(preview)
        }

        view.findViewById<ImageHolder>(R.id.image_preview).setOnClickListener {
            val link = Link.openImage(preview)
            openLink(link)
        }
        view.findViewById<ImageHolder>(R.id.icon).setOnClickListener {
            if (upload_link.length > 0) {
                val link = Link.applyString(upload_link, Link.Types.InternUploadLink)
                // The settings carry the link's full URL and this widget's submit_name.
                link.image_upload = PageFragment.ImageUploadSettings(link.full_url, submit_name, "", "square", "")
                openLink(link)
            } else {
                openError("The edit link is wrong try again in the future")
            }
        }

    }

    override fun onMessage(message: WidgetMessage) {
        // Takes one local reference to view, which may be null, hence the safe calls on every
        // lookup below.
        val view = view

        if (message.type == Type.PROGRESS) {
            // A missing or non-Int progress counts as 100, so the finished state is shown.
            val progress = message.parameters["progress"] as? Int ?: 100
            AlmaLog.i("PROGRESS $progress")

            // At 100 or more the preview is made visible at once and the percentage label is shown
            // after 300 ms; below that, for example 40, the label reads "40%" and the preview is
            // hidden until the upload finishes.
            if (progress>=100) {
                view?.findViewById<TextView>(R.id.progress)?.postDelayed({
                    view?.findViewById<TextView>(R.id.progress)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.progress)?.text = "$progress%"
                }, 300)
                view?.findViewById<ImageHolder>(R.id.image_preview)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView>(R.id.progress)?.text = "$progress%"
                view?.findViewById<TextView>(R.id.progress)?.visibility = View.VISIBLE
                view?.findViewById<ImageHolder>(R.id.image_preview)?.visibility = View.GONE
            }
        } else if (message.type == Type.ONUPLOAD) {
            val url = message.parameters["url"] as? String
            // This local preview shadows the field, which is why the field is written as
            // this.preview below.
            val preview = message.parameters["fallback"] as? String
            AlmaLog.i("Uploaded $url")
            if (url != null) {
                view?.findViewById<TextView>(R.id.progress)?.postDelayed({
                    view?.findViewById<TextView>(R.id.progress)?.text = ""
                    view?.findViewById<TextView>(R.id.progress)?.visibility = View.GONE
                }, 400)
                Toast.makeText(activity, "Upload is klaar", Toast.LENGTH_LONG).show()
                // Setting value here is what makes formData submit the uploaded URL.
                value = url
                this.preview = url
                view?.findViewById<ImageHolder>(R.id.image_preview)?.visibility = View.VISIBLE
                view?.findViewById<ImageHolder>(R.id.image_preview)?.setImage(url)
                // A numeric or blank url can't be shown, so the fallback image is used as preview
                if (preview != null && (url.matches("^\\d+$".toRegex()) || url.isBlank())) {
                    view?.findViewById<ImageHolder>(R.id.image_preview)?.setImage(preview)
                    this.preview = preview
                }
            } else{
                view?.findViewById<TextView>(R.id.progress)?.text = "Er is geen foto gevonden%"
                view?.findViewById<TextView>(R.id.progress)?.visibility = View.VISIBLE
            }

        } else if (message.type == Type.UPLOAD_ERROR) {
            val error = message.parameters["error"] as? String
            // The toast shows whatever string came in the error parameter.
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
        }

    }

    override fun getSubmitName() = submit_name

    /**
     * Builds a fresh FormData holding only this widget's submit_name and current value.
     */
    override fun formData() : FormData {
        var data = FormData()
        data.put(submit_name, value)
        return data
    }

    override fun separator_default(): Boolean = true

}
