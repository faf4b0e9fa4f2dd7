package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.structure.Widget

internal class PageFragmentAddBottomWidgetClosure(
        private val widget: Widget,
        private val items: LinearLayout): ((Activity, View) -> Unit) {

    override fun invoke(activity: Activity, view: View) {
        items.addView(widget.run(activity))
    }
}
