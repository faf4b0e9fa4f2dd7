/*
 * Shows several punch cards in a row, each drawn by ClassiPunchCardWidget.createCardView. The
 * cards are built in setRecyclerSize, not in configureView, because their width depends on the
 * width passed in there.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPunchCardContainerWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * Punch cards side by side in a horizontal scroll
 */
class ClassiPunchCardContainerWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_punch_card_container_widget

    val data = DataStructureClassiPunchCardContainerWidget(obj)

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)
        // A single card takes the full width, otherwise 80% so the next one peeks in
        val cardWidth = if (data.cards.size > 1) (width * 0.8).toInt() else width

        val cards = view.findViewById<LinearLayout>(R.id.cards)
        // Cleared first, so another call for the same view rebuilds the cards instead of adding
        // more.
        cards.removeAllViews()
        data.cards.forEach {
            val card = ClassiPunchCardWidget.createCardView(it, view.context, this)
            // Each card gets cardWidth and wraps its height; for example, a width of 1000 px with
            // three cards gives 800 px per card.
            card.layoutParams = LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            cards.addView(card)
        }
    }

    override fun configureView(view: View) {
    }
}
