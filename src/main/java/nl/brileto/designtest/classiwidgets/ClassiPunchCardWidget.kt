/*
 * Draws a punch card either as its own widget or, through createCardView, inside another widget
 * such as the container. Both paths go through bindCardView. The card color is data.color or the
 * widget's base color, and all text and holes use its inverse. Tapping the card opens data.link,
 * which is preloaded first.
 */
package nl.brileto.designtest.classiwidgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPunchCardWidget
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setRippleWithDrawable
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * A punch card: a card with a hole for every punch, the used ones filled
 */
class ClassiPunchCardWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_punch_card_widget

    val data = DataStructureClassiPunchCardWidget(obj)

    override fun configureView(view: View) {
        bindCardView(view, data, this)
    }

    companion object {
        fun createCardView(data: DataStructureClassiPunchCardWidget, context: Context, widget: Widget): View {
            val view = context.inflate(R.layout.classi_punch_card_widget)
            bindCardView(view, data, widget)
            return view
        }

        fun bindCardView(view: View, data: DataStructureClassiPunchCardWidget, widget: Widget) {
            val cardColor = data.color ?: AppColor.baseColor(widget)
            val textColor = cardColor.inverseColor()

            val card = view.findViewById<LinearLayout>(R.id.card)
            // The background is a diagonal gradient from the card color at the top left to that
            // color lightened by 40 at the bottom right. It has 25 px corners and serves as the
            // ripple's background.
            val drawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(cardColor.toInt(), cardColor.lighten(40).toInt()))
            drawable.cornerRadius = 25f
            card.setRippleWithDrawable(drawable, AppColor.contrastColor(widget))
            widget.preloadLink(data.link)
            card.setOnClickListener { widget.openLink(data.link) }

            view.findViewById<TextView>(R.id.title).setTextOrHide(data.title)
            view.findViewById<TextView>(R.id.title).setTextColor(textColor.toInt())
            view.findViewById<TextView>(R.id.subtitle).setTextOrHide(data.subtitle)
            view.findViewById<TextView>(R.id.subtitle).setTextColor(textColor.toInt())

            val holes = view.findViewById<LinearLayout>(R.id.holes)
            // Cleared first, so binding the same view again does not repeat the holes.
            holes.removeAllViews()
            // Every hole is a 24 dp circle with a 2 dp outline in the text color and a 5 dp margin
            // on each side.
            val size = view.context.convertDpToPixel(24f)
            val margin = view.context.convertDpToPixel(5f)
            (0 until data.total).asSequence().batch(5).forEach { row ->
                val line = LinearLayout(view.context)
                // Each group that batch(5) yields becomes one centered row of holes.
                line.gravity = Gravity.CENTER
                row.forEach { index ->
                    val hole = View(view.context)
                    hole.background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setStroke(view.context.convertDpToPixel(2f), textColor.toInt())
                        // Holes are filled by index. With used 3 and total 8, holes 0 to 2 are
                        // solid and 3 to 7 are only outlined. A used value at or above total fills
                        // every hole, and a total of 0 draws none.
                        setColor(if (index < data.used) textColor.toInt() else Color.TRANSPARENT)
                    }
                    line.addView(hole, LinearLayout.LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) })
                }
                holes.addView(line)
            }
        }
    }
}
