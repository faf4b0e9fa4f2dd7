package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.structure.Widget

// Redraws a widget of the single list in place
internal class PageFragmentRedrawSingleListWidgetClosure(
        private val globalView: View,
        private val widget: Widget,
        private val activity: Activity): (() -> Unit) {

    override fun invoke() {
        globalView.findViewById<LightPageFragment>(R.id.list_single).last_widgets
                .firstOrNull { it.second === widget }
                ?.let { widget.runBack(activity, it.first) }
    }
}
