/*
 * Fills a title and subtitle and builds a horizontal strip of up to four fixed-width text badges
 * that read as one pill. Each label gets its style from data. When data.state is false, both
 * labels are then repainted in the placeholder colour. The click listener is set after preloadLink
 * on the same link. The badge strip is cleared and rebuilt on every configureView call. The first
 * and last badges get rounded outer corners and middle ones a plain background.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInfoBadgesWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.lines
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiInfoBadgesWidget(val obj: JSONObject, parent: Node): Widget(obj,parent) {
	override fun viewResourceIdentifier(): Int {
		return R.layout.classi_info_badges_widget
	} 
	
	override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // This runs after setWidgetStyle, so for an inactive widget the placeholder colour is the
        // last colour set and wins over the style's colour.
        if (!data.state) {
            view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.placeholderColor(this).toInt())
            view.findViewById<TextView>(R.id.title).setTextColor(AppColor.placeholderColor(this).toInt())
        }

        preloadLink(data.link)
        view.setOnClickListener { openLink(data.link) }
        // Clearing first stops badges from an earlier configure from piling up.
        view.findViewById<LinearLayout>(R.id.badges).removeAllViews()

        // Only the first four badges are shown. For example, six badges become indices 0 to 3.
        val badges = if (data.badges.size > 4) {
            data.badges.subList(0,4)
        } else {
            data.badges
        }

        badges.mapIndexed { i, it ->
            val textView = TextView(view.context)
            textView.text = it.title
            // Every badge is a fixed 30dp wide whatever its text, and the single line set below
            // keeps the height to one row.
            val p  = LinearLayout.LayoutParams(view.context.convertDpToPixel(30f), ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.layoutParams = p
            textView.lines = 1

            textView.gravity = Gravity.CENTER

            // Badge colours fall back to the inverted text colour and the contrast colour when the
            // badge data has none.
            textView.textColor = it.textColor?.toInt() ?: AppColor.invertedTextColor(this).toInt()

            val backgroundColor = it.backgroundColor?.toInt() ?: AppColor.contrastColor(this).toInt()

            // cornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left.
            // Index 0 rounds only its left side, or all corners when it is the only badge. The
            // last index rounds its right side, and middle badges get square corners. For example,
            // three badges give rounded-left, square, rounded-right. A single badge never reaches
            // the last-index branch because index 0 is checked first.
            if (i == 0) {
                val shape = GradientDrawable()
                shape.setColor(backgroundColor)
                shape.cornerRadii = if (badges.size == 1) FloatArray(8) { 40f } else floatArrayOf(40f,40f,0f,0f,0f,0f,40f,40f)
                textView.background = shape

            } else if (i == badges.size - 1) {
                val shape = GradientDrawable()
                shape.setColor(backgroundColor)
                shape.cornerRadii = floatArrayOf(0f,0f,40f,40f,40f,40f,0f,0f)
                textView.background = shape
            } else {

                textView.backgroundColor = backgroundColor
            }

            val padding = view.context.convertDpToPixel(2f)
            textView.setPadding(padding,padding,padding,padding)

            // map turns each badge into a TextView, and forEach then adds them to the strip in
            // list order.
            textView
        }.forEach {
            view.findViewById<LinearLayout>(R.id.badges).addView(it)
        }

    }

	val data = DataStructureClassiInfoBadgesWidget(obj)
}
