/*
 * Shows a title inside the inflated circular_button layout, with the text colour and a thin
 * rounded outline both taken from one AppColor; setParticle rebuilds the content on every call.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.utilities.AppColor

class CircularButton (context: Context, attr: AttributeSet?) : LinearLayout(context,attr) {

    /**
     * Clears any earlier content first, so repeated calls never stack layouts.
     */
    fun setParticle(data: DataStructureClassiButtonParticle, color: AppColor){
        removeAllViews()
        val layout = context.inflate(R.layout.circular_button)
        layout.findViewById<TextView>(R.id.text).text = data.title
        layout.findViewById<TextView>(R.id.text).setAppTextColor(color)
        setLine(color)
        addView(layout)
    }

    // Width spec is used for both dimensions so the button stays square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * Transparent fill with a 3px stroke and a 40px corner radius, so only the outline is drawn.
     */
    fun setLine(color: AppColor){
        val shape = GradientDrawable()
        shape.setColor(Color.TRANSPARENT)
        shape.cornerRadius = 40.0f
        shape.setStroke(3, color.toInt())

        background = shape
    }

}
