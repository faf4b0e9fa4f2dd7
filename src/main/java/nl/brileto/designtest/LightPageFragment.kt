package nl.brileto.designtest

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.FullscreenWidget

/**
 * A lighter page view: lays the widgets out one under the other, without a recycler view
 * (full-screen pages and popups). The widgets talk to the attached page fragment.
 */
class LightPageFragment : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        orientation = VERTICAL
    }

    private var pageFragment: PageFragment? = null

    /** The views shown with their widgets */
    var last_widgets: List<Pair<View, Widget>> = listOf()
        private set

    fun attachPageFragment(fragment: PageFragment) {
        pageFragment = fragment
    }

    fun loadWidgets(activity: Activity, widgets: List<Widget>) {
        removeAllViews()
        last_widgets = widgets.filter { !it.hidden }.map { widget ->
            pageFragment?.let { widget.delegate = it }
            val view = widget.run(activity)
            addView(view)
            view to widget
        }
        // Sized as the recycler view sizes its widgets: to the page's scroll view
        post {
            val page = parent as? View ?: this
            last_widgets.forEachIndexed { i, (view, widget) ->
                if (widget is FullscreenWidget) widget.onFullscreenResize(page.width, page.height, view)
                widget.setRecyclerSize(page.width, page.height, last_widgets.take(i).map { it.second }, last_widgets.drop(i + 1).map { it.second }, view)
            }
        }
    }
}
