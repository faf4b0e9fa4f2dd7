/*
 * Builds a horizontal row of stat items sized from the recycler width rather than in
 * configureView, which does nothing. setRecyclerSize calls the base method, reserves 20dp, and
 * gives each item a third of the rest when there are at most three items, or two-sevenths when
 * there are more. It then rebuilds the stats layout from data.statsItems by matching each particle
 * type to its view factory. Finally it sets a left margin that centres rows of fewer than three
 * items. The companion helper gives titles a fixed two-line, bottom-aligned style.
 */
package nl.brileto.designtest.classiwidgets

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsAmountParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsCurrencyParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsIconParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsNumberParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsPercentageParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.stats.AmountParticle
import nl.brileto.designtest.classiwidgets.stats.CurrencyParticle
import nl.brileto.designtest.classiwidgets.stats.IconParticle
import nl.brileto.designtest.classiwidgets.stats.NumberParticle
import nl.brileto.designtest.classiwidgets.stats.PercentageParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiStatsScrollWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val obj = obj

    companion object {
        /**
         * Two fixed lines with bottom gravity put one-line titles at the same baseline as two-line
         * ones; the 0.8 spacing multiplier tightens the lines, and the colour is set only when one
         * is given.
         */
        fun titleLineStyle(textView: TextView, text: String, color: AppColor? = null) {
            textView.text = text
            textView.setLines(2)
            color?.let { textView.textColor = it.toInt() }
            textView.setLineSpacing(0f, 0.8f)
            textView.gravity = Gravity.BOTTOM
        }
    }

    val data = DataStructureClassiStatsScrollWidget(obj)

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)

        val availableWidth = width.toDouble() - view.context.convertDpToPixel(20f)

        // With 1000px available, up to three items get 333px each; with more they get 285px, so
        // about three and a half fit and the rest must scroll.
        val itemWidth = availableWidth * (if (data.statsItems.size > 3) 0.2857142857142857 else 0.3333333333333333)

        // Cleared because setRecyclerSize can run again on the same view, and items would
        // otherwise be appended twice.
        view.findViewById<LinearLayout>(R.id.stats).removeAllViews()

        data.statsItems.forEach {
            // Any particle type not matched below becomes a plain TextView showing "Unknown".
            val item = when (it) {
                is DataStructureClassiStatsAmountParticle -> AmountParticle.getView(view.context, it, this)
                is DataStructureClassiStatsPercentageParticle -> PercentageParticle.getView(view.context, it, this)
                is DataStructureClassiStatsIconParticle -> IconParticle.getView(view.context, it, this)
                is DataStructureClassiStatsNumberParticle -> NumberParticle.getView(view.context, it, this)
                is DataStructureClassiStatsCurrencyParticle -> CurrencyParticle.getView(view.context, it, this)
                else -> TextView(view.context).also { it.text = unknownErrorMessage() }
            }
            // Each item gets the computed width and fills the row's height.
            item.updateLinearLayoutParams(itemWidth.toInt(), LinearLayout.LayoutParams.MATCH_PARENT)

            view.findViewById<LinearLayout>(R.id.stats).addView(item)
        }

        if (data.statsItems.size <= 3) {
            (view.findViewById<LinearLayout>(R.id.stats).layoutParams as FrameLayout.LayoutParams).let {
                // Centres the row: with 1000px and two items of 333px, the margin is (3 - 2) * 166
                // = 166px, about half of the unused third; one item gets 332px.
                it.leftMargin = (3 - data.statsItems.size) * (availableWidth.toInt() / 6)
                view.findViewById<LinearLayout>(R.id.stats).layoutParams = it
            }
        } else {
            (view.findViewById<LinearLayout>(R.id.stats).layoutParams as FrameLayout.LayoutParams).let {
                // Reset to zero because the layout params persist, and a margin from an earlier
                // call with fewer items would otherwise remain.
                it.leftMargin = 0
                view.findViewById<LinearLayout>(R.id.stats).layoutParams = it
            }
        }
    }

    private fun unknownErrorMessage(): String = "Unknown"

    /**
     * Left empty because all content is built in setRecyclerSize once sizes are known.
     */
    override fun configureView(view: View) {}

    override fun viewResourceIdentifier(): Int = R.layout.classi_stats_scroll_widget
}
