/*
 * Shows a small round badge holding either a text label or an image. Each setter, given non-blank
 * input, sets an oval background in the circle color, swaps out any earlier child and fades the
 * badge in. Blank input only fades it out.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import nl.brileto.designtest.extensions.setColor
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundDrawable

class BadgeElement(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

  fun setBadgeString(content: String, cirlceColor: AppColor, textColor: AppColor) {
    if (content.isNotBlank()) {
      val circle = ShapeDrawable(OvalShape())
      circle.setColor(cirlceColor)
      backgroundDrawable = circle
      // Clears the previous text or image so repeated calls replace the single child rather than
      // stacking views.
      removeAllViews()
      val badgeText = TextView(context)
      badgeText.text = content
      badgeText.textSize = 10f
      badgeText.setTextColor(textColor.toInt())
      badgeText.gravity = Gravity.CENTER
      addView(badgeText)
      animate().alpha(1f)
    } else {
      // Only the alpha changes here; the old background and child stay attached while invisible.
      animate().alpha(0f)
    }
  }

  fun setBadgeIcon(src: String, cirlceColor: AppColor, textColor: AppColor) {
    if (src.isNotBlank()) {
      val circle = ShapeDrawable(OvalShape())
      circle.setColor(cirlceColor)
      backgroundDrawable = circle
      removeAllViews()
      val imageHolder = ImageHolder(context, null)
      imageHolder.setImage(src, textColor.toInt())
      addView(imageHolder)
      animate().alpha(1f)
    } else {
      animate().alpha(0f)
    }
  }
}
