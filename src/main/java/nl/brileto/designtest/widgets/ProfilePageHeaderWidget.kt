/*
 * Builds a profile header from a JSON object: a title, a subtitle, a round image over a grey copy
 * of the same image, optional left and right icon buttons, and behaviour for editing the image.
 * configureView binds the inflated layout and keeps the image holder and progress bar in fields.
 * onMessage later uses those fields to follow an upload: PROGRESS messages toggle the bar,
 * ONUPLOAD swaps in the new image and UPLOAD_ERROR shows the error text. The in_progress flag and
 * the image field outlive the view, so a view rebound during or after an upload shows the current
 * state again.
 */
package nl.brileto.designtest.widgets

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.elements.SquareImageView
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ProfilePageHeaderWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Parsed from a nested JSON object; a missing name becomes empty and a missing icon falls back
     * to "md-block".
     */
    class Button(obj: JSONObject) {

        val name: String                = obj.getStringWithDefault("name", "")
        val link: Link                  = obj.optLink("link")
        val icon: String                = obj.getStringWithDefault("icon", "md-block")
    }

    /** Views */
    var imageView:  ImageHolder? = null
    /**
     * Both references are null until configureView runs, so onMessage updates made before binding
     * are skipped through the safe calls.
     */
    var progress_bar: ProgressBar? = null

    /**
     * Remembers whether an upload is running so configureView can restore the progress bar's
     * visibility on rebind.
     */
    var in_progress: Boolean = false

    var title                       = obj.getStringWithDefault("title", "")
    val subtitle                    = obj.getStringWithDefault("sub_title", "")
    val editable                    = obj.optBoolean("editable", false)
    val edit_link: String           = obj.getStringWithDefault("edit_link", "")

    /**
     * Mutable because a finished upload replaces it with the returned url, which the next bind
     * then displays.
     */
    var image                   = obj.getStringWithDefault("image", "")
    val background              = obj.getStringWithDefault("background", "???")

    /**
     * When no colour is given, the subtitle background defaults to #424242.
     */
    val sub_title_color             = obj.optColor("sub_title_color", AppColor("#424242"))

    /**
     * Null when the key is absent or not an object; configureButton then hides that slot.
     */
    val leftButton: Button?         = obj.optJSONObject("button_left")?.let{ Button(it) }
    val rightButton: Button?        = obj.optJSONObject("button_right")?.let{ Button(it) }

    override fun onMessage(message: WidgetMessage) {

        if ( message.type == WidgetMessage.Type.PROGRESS ) {

            // A missing or non-Int progress counts as 100, meaning finished. For example, 42 shows
            // the bar and a toast "UPLOADING 42%", while 100 or more hides the bar.
            val progress = message.parameters["progress"] as? Int ?: 100

            if ( progress >= 100 ) {

                in_progress = false
                progress_bar?.visibility = View.GONE
            }
            else {

                in_progress = true
                progress_bar?.visibility = View.VISIBLE
                val msg = "UPLOADING " + progress + "%"
                val duration = Toast.LENGTH_SHORT

                val toast = Toast.makeText(activity, msg, duration);
                toast.show() // display your message box
            }
        }
        else if ( message.type == WidgetMessage.Type.ONUPLOAD ) {

            // A message without a String url ends handling silently. Otherwise the visible image
            // changes at once and the url is stored for later binds.
            val url = message.parameters["url"] as? String ?: return
            imageView?.setImage(url)
            image = url

            val toast = Toast.makeText(activity, R.string.app_upload_done, Toast.LENGTH_LONG);
            toast.show() // display your message box

        } else if ( message.type == WidgetMessage.Type.UPLOAD_ERROR ) {

            // A missing or non-String error shows nothing.
            val error = message.parameters["error"] as? String ?: return

            val toast = Toast.makeText(activity, error, Toast.LENGTH_LONG);
            toast.show() // display your message box
        }
    }

    override fun configureView(view: View) {

        /** Edit overlay */
        if ( editable ) {
            // The edit overlay is shown only for editable headers.
            view.findViewById<RelativeLayout>(R.id.editOverlay).visibility = View.VISIBLE
        } else {
            view.findViewById<RelativeLayout>(R.id.editOverlay).visibility = View.GONE
        }

        /** Make image grey */
        val matrix = android.graphics.ColorMatrix()
        // Saturation 0 turns the image grayscale. Only the background view gets this filter, while
        // the foreground shows the same image in colour.
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)

        /** Save views */
        progress_bar = view.findViewById(R.id.progress_bar)
        // Stored so that onMessage can reach these views after binding.
        imageView = view.findViewById(R.id.imageView)

        // Restores the progress bar's visibility from in_progress, covering a rebind in the middle
        // of an upload.
        view.findViewById<ProgressBar>(R.id.progress_bar).setIsVisibleBool(in_progress)
        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
        view.findViewById<ImageHolder>(R.id.backgroundView).setImage(image)
        view.findViewById<ImageHolder>(R.id.backgroundView).colorFilter = filter

        /** Make sure the image can be uploaded. */
        view.findViewById<MaskableFrameLayout>(R.id.imageMask).setOnClickListener {

            /** Edit the image. */
            if ( editable ) {

                // With an empty edit_link, tapping shows an error instead of opening an upload.
                if ( edit_link.length > 0 ) {

                    val link = Link.applyString(edit_link, Link.Types.InternUploadLink)

                    // Attaches upload settings to the link, using its full url as the first
                    // argument, before the link is opened.
                    link.image_upload = PageFragment.ImageUploadSettings(
                            link.full_url, "nothing to submit", "", "square", ""
                    )

                    this.openLink(link)
                }
                else {

                    this.openError("The edit link is wrong try again in the future")
                }
            }
            else {

                /** Open the gallery */
                MediaServerUtil.openGallery(view.context, listOf(image))
            }
        }

        /** Configure the buttons on the left and right. */
        configureButton(view, this, R.id.leftButton, leftButton)
        // Each slot gets its button or is hidden when no button is configured.
        configureButton(view, this, R.id.rightButton, rightButton)

        /** Set the title. */
        view.configureLabel(com.letsgetdigital.app2657.R.id.titleLabel, title, colorWithName(Node.Colors.BackgroundColor).toInt())

        /** Set the subtitle. */
        val subtitleLabel = view.findViewById<TextView>(R.id.subtitleLabel)
        // The subtitle text uses the inverse of its background colour so it stays readable on
        // either a dark or a light background.
        subtitleLabel.setGradientBackgroundColor(sub_title_color)
        view.findViewById<TextView>(R.id.subtitleLabel).setTextColor(sub_title_color.inverseColor().toInt())
        // An empty subtitle removes the label from the layout instead of showing a blank bar.
        if ( subtitle.length > 0 ) {
            view.findViewById<TextView>(R.id.subtitleLabel).text = subtitle
        } else {
            view.findViewById<TextView>(R.id.subtitleLabel).visibility = View.GONE
        }
    }

    /**
     * Returns a filled oval in the given colour, used as a button background for one state.
     */
    private fun createShape(color: Int): Drawable {

        val shape = ShapeDrawable(OvalShape())
        shape.paint.color = color
        return shape
    }

    /**
     * Styles one icon slot: a circular background in the widget's background colour, the icon
     * tinted with the base colour, and a click that opens the button's link.
     */
    private fun configureButton(view: View, widget: ProfilePageHeaderWidget, buttonId: Int, button: Button?) {

        val imageView = view.findByIdAndType<SquareImageView>(buttonId)
        val backgroundColor = AppColor.backgroundColor(widget)

        val drawable = StateListDrawable()
        // The pressed state gets a half-alpha circle. It is added first because StateListDrawable
        // uses the first state that matches, so pressing wins over the not-selected state.
        drawable.addState(intArrayOf(android.R.attr.state_pressed), createShape(backgroundColor.halfAlpha().toInt()))
        drawable.addState(intArrayOf(-android.R.attr.state_selected), createShape(backgroundColor.toInt()))

        if ( button != null ) {

            imageView.visibility = View.VISIBLE
            imageView.setImageDrawable(IconFactory.getDrawable(view.context, button.icon, 50, widget.colorWithName(Node.Colors.BaseColor)))

            // The state background is set only on JELLY_BEAN or newer; older versions show the
            // icon without it.
            if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ) {

                imageView.background = drawable
            }

            /** Link. */
            imageView.setOnClickListener {

                widget.openLink(button.link)
            }
        }
        else {

            // INVISIBLE rather than GONE keeps the slot's space, so the layout keeps the same
            // spacing with one or both buttons missing.
            imageView.visibility = View.INVISIBLE
        }
    }

    override fun viewResourceIdentifier(): Int {

        // Names the layout that configureView expects, including all the ids it looks up.
        return R.layout.profile_page_header_widget
    }
}
