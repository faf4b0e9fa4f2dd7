/*
 * Renders a list row with a title, subtitle, category pill and thumbnail, all taken from JSON
 * strings that default to empty. configureView preloads the link and adds a ripple only when the
 * link is defined. It gives the category pill fixed light grey colors and hands each label to
 * configureTextView. The thumbnail gets a light grey background: a non-blank image is shown as is,
 * and otherwise a non-blank icon is tinted with the contrast color and masked with a solid black
 * drawable. Selecting the row opens the link.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class GroupRowWidget(obj: JSONObject, parent: Node): Widget(obj, parent) {

    val title = obj.getStringWithDefault("title", "")
    val subtitle = obj.getStringWithDefault("sub_title", "")
    val category = obj.getStringWithDefault("category", "")
    val image = obj.getStringWithDefault("image", "")
    val icon = obj.getStringWithDefault("icon", "")
    val link = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)
        if (link.isDefined()) {
            view.setRipple(this)
        }
        val titleLabel = view.findViewById<TextView>(R.id.titleLabel)
        val subtitleLabel = view.findViewById<TextView>(R.id.subtitleLabel)
        val categoryLabel = view.findViewById<TextView>(R.id.categoryLabel)

        val bgShape = categoryLabel.background as GradientDrawable
        bgShape.setColor(Color.parseColor("#f2f2f2"))
        categoryLabel.setTextColor(Color.parseColor("#b0b0b0"))

        val imageView = view.findViewById<ImageHolder>(R.id.imageView)
        GroupRowWidget.configureTextView(this, titleLabel, title, View.GONE)
        GroupRowWidget.configureTextView(this, subtitleLabel, subtitle, View.GONE)
        // A blank title or subtitle collapses with GONE so the layout closes the gap, while a
        // blank category stays INVISIBLE and still reserves its space.
        GroupRowWidget.configureTextView(this, categoryLabel, category, View.INVISIBLE)

        imageView.setBackgroundColor(AppColor("#F2F2F2").toInt())
        if (image.isNotBlank()) {
            imageView.setImage(image)
        } else if (icon.isNotBlank()) {
            imageView.setImage(icon, colorWithName(Colors.ContrastColor).toInt())
            view.findViewById<MaskableFrameLayout>(R.id.imageViewMask).setMask(ColorDrawable(Color.BLACK))
        }
    }

    companion object {
        /**
         * The text is assigned even when blank, so the label never keeps text from an earlier call
         * on the same view. The themed text color is applied only to non-blank labels.
         */
        private fun configureTextView(widget: GroupRowWidget, view: TextView, text:String, blankVisibility: Int) {
            if (text.isNotBlank()) {
                view.text = text
                view.setTextColor(widget.colorWithName(Colors.TextColor).toInt())
                view.visibility = View.VISIBLE
            } else {
                view.text = text
                view.visibility = blankVisibility
            }
        }
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.group_row_widget
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}
