/*
 * Renders one notification row from a JSON object: the parsed data supplies texts, styles, an
 * optional left icon, an image with a mask, a bottom-right badge and a middle-right badge, and
 * configureView pushes each into its child view of the inflated layout. The middle-right badge is
 * copied into showBadgeState, which chooses between a counter badge with highlighted top-right
 * text and a chevron with the normal text colour. A click opens the link, hides the badge, clears
 * showBadgeState and requests a redraw, so the next configureView takes the chevron branch.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiNotificationWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiNotificationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiNotificationWidget(obj)

    var showBadgeState: DataStructureClassiBadgeParticle? = data.middleRightBadge
    /**
     * Computed once at construction from the initial showBadgeState: base hash plus 1 when a
     * middle-right badge exists, plus 2 when it does not, so the two states hash differently.
     */
    override var contentHash = super.contentHash + (if (showBadgeState != null) 1 else 2)

    override fun configureView(view: View) {
        // The second separator value drops from 16 to 4 when a bottom-right badge is present.
        this.customSeparator = Widget.SeparatorSettings(64f, if (data.bottomRightBadge != null) 4f else 16f)

        // Opening the notification clears its badge and redraws the widget
        view.setOnClickListener {
            openLink(data.link)
            // Hiding the badge here makes it vanish at once, before the redraw runs.
            view.findViewById<CircleButton>(R.id.badge).visibility = View.GONE
            // With the badge state cleared, the redraw's configureView takes the else branch and
            // shows the chevron.
            showBadgeState = null
            request_redraw()
        }

        view.findViewById<TextView>(R.id.top_right_text).text = data.rightTopText
        view.findViewById<TextView>(R.id.top_right_text).setWidgetStyle(data.rightTopText_style(this))

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.text).text = data.text
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))
        // Blank text, meaning empty or only whitespace, hides the view so it takes no room.
        view.findViewById<TextView>(R.id.text).setIsVisibleBool(!data.text.isBlank())

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(!data.subtitle.isBlank())

        // Falls back to the app highlight colour when the icon style sets no text colour, then
        // converts it with toInt for the ImageHolder call.
        var icon_color = (data.middleLeftIcon_style(this).text_color ?: AppColor.highlightColor(this)).toInt()

        val middleLeftIcon = data.middleLeftIcon
        if (middleLeftIcon != null) {
            view.findViewById<ImageHolder>(R.id.middle_left_icon).setIcon(middleLeftIcon.icon, 14, icon_color)
            view.findViewById<ImageHolder>(R.id.middle_left_icon).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageHolder>(R.id.middle_left_icon).visibility = View.GONE
        }

        view.findViewById<BadgeIcon>(R.id.bottom_right_badge).setParticle(data.bottomRightBadge, data.bottomRightBadge_style(this), this, padding = 4)

        view.findViewById<ImageHolder>(R.id.image).setBackgroundColor(AppColor.lightgrey().toInt())
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        // clientStyle masks the image with the circle drawable; otherwise the mask is a solid
        // black ColorDrawable.
        if (data.clientStyle) {
            view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMask(R.drawable.simple_circle)
        } else {
            view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMask(ColorDrawable(Color.BLACK))
        }


        // showBadgeState is a mutable property, so Kotlin cannot smart-cast it after the null
        // check and each use needs !!. The badge background falls back to the highlight colour and
        // its text to white, and the chevron is hidden.
        if (showBadgeState != null) {
            view.findViewById<CircleButton>(R.id.badge).outer_size = 20f
            val col = showBadgeState!!.backgroundColor ?: AppColor.highlightColor(this)
            val settings = CircleButton.SettingsText(showBadgeState!!.title, background = col, text_color = showBadgeState!!.textColor ?: AppColor.white())
            view.findViewById<CircleButton>(R.id.badge).setSettings(settings)
            view.findViewById<CircleButton>(R.id.badge).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.continue_button).visibility = View.GONE
            view.findViewById<TextView>(R.id.top_right_text).setTextColor(AppColor.highlightColor(this).toInt())
        } else {
            view.findViewById<CircleButton>(R.id.badge).visibility = View.GONE
            view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))
            view.findViewById<ImageHolder>(R.id.continue_button).visibility = View.VISIBLE
            // Uses the styled top-right colour, falling back to the theme text colour, instead of
            // the highlight that the badge branch applies.
            val text_color = (data.rightTopText_style(this).text_color ?: AppColor.textColor(this)).toInt()
            view.findViewById<TextView>(R.id.top_right_text).setTextColor(text_color)
        }
    }

    override fun viewResourceIdentifier() = R.layout.classi_notification_widget
}
