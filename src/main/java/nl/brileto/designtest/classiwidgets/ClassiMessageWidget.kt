/*
 * Shows a message row with top-right text, a title, a body limited to data.maxLines lines, an
 * image and an optional badge. The badge comes from the parsed data but is kept in showBadgeState.
 * A tap opens the link, clears that field and asks for a redraw. configureView picks one of two
 * looks from that field. With a badge, it shows a coloured badge and highlighted top-right text.
 * Without one, it shows a chevron and top-right text in its styled or default colour.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiMessageWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiMessageWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    
    val data = DataStructureClassiMessageWidget(obj)
    
    // Store a copy in a variable in order to disable it on tap
    var showBadgeState: DataStructureClassiBadgeParticle? = data.badge
    
    /**
     * This value is computed once, when the widget is built. It adds 1 to the super value if a
     * badge was present and 2 otherwise. So two rows that are otherwise equal get different hashes
     * when only one has a badge.
     */
    override var contentHash = super.contentHash + (if (showBadgeState != null) 1 else 2)
    
    override fun configureView(view: View) {
        customSeparator = SeparatorSettings(64f, 16f)
        
        view.setOnClickListener {
            openLink(data.link)
            
            // On tap disable badge
            showBadgeState = null
            request_redraw()
        }
        
        view.findViewById<TextView>(R.id.top_right_text).text = data.topRightText
        view.findViewById<TextView>(R.id.top_right_text).setWidgetStyle(data.topRightText_style(this))
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.text).text = data.text
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))
        view.findViewById<TextView>(R.id.text).maxLines = data.maxLines
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        
        showBadgeState?.let { badge ->
            view.findViewById<CircleButton>(R.id.badge).outer_size = 20f
            view.findViewById<CircleButton>(R.id.badge).setSettings(
                CircleButton.SettingsText(badge.title,
                    background = badge.backgroundColor ?: AppColor.highlightColor(this),
                    text_color = badge.textColor ?: AppColor.white()))
            view.findViewById<CircleButton>(R.id.badge).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.continue_button).backgroundColor = Color.TRANSPARENT
    
            view.findViewById<TextView>(R.id.top_right_text).textColor = AppColor.highlightColor(this).toInt()
        } ?: run {
            view.findViewById<CircleButton>(R.id.badge).visibility = View.GONE
            view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(
                this@ClassiMessageWidget))
            // The styled text colour is used when it is set. Otherwise the default text colour is
            // applied.
            val color = data.topRightText_style(this).text_color ?: AppColor.textColor(
                this@ClassiMessageWidget)
            view.findViewById<TextView>(R.id.top_right_text).textColor = color.toInt()
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_message_widget
    }
}
