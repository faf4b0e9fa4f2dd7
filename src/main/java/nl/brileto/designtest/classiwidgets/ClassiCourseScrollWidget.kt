/*
 * Shows a row of course items and course buttons, each 40% of the available width. All views are
 * built in setRecyclerSize, because item width depends on the size handed in there, and
 * configureView does nothing. Each course entry is turned into a view by the
 * ClassiCourseBlockWidget factories by its concrete type. Unknown types are logged and dropped.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseItemParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseButtonParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseScrollWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONException
import org.json.JSONObject

class ClassiCourseScrollWidget @Throws(JSONException::class) constructor(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_course_scroll_widget }

    val data = DataStructureClassiCourseScrollWidget(obj)


    /**
     * The superclass sizing runs first. The container is then cleared and rebuilt, so repeated
     * size calls do not stack duplicate children.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)
        // Each course item takes 40% of the available width
        val newWidth = width.toDouble() * 0.4

        view.findViewById<LinearLayout>(R.id.courses).removeAllViews()
        // mapNotNull discards the null returned for unknown entries, so the remaining views keep
        // their order.
        data.courses.mapNotNull {
            if (it is DataStructureClassiCourseItemParticle) {
                ClassiCourseBlockWidget.createItemParticle(it, view.context, this)
            } else if (it is DataStructureClassiCourseButtonParticle) {
                ClassiCourseBlockWidget.createButtonParticle(it, view.context, this)
            } else {
                AlmaLog.e(Exception("Unknown item!!"))
                null
            }
        }.forEach {

            // toInt truncates: width 1001 gives 400.4, so 400 px.
            val params = LinearLayout.LayoutParams(newWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            // Margins are 0dp left, 20dp right and 10dp top and bottom. This gives a 20dp gap
            // after every item, including the last.
            params.leftMargin = view.context.convertDpToPixel(0f)
            params.rightMargin = view.context.convertDpToPixel(20f)

            params.topMargin = view.context.convertDpToPixel(10f)
            params.bottomMargin = view.context.convertDpToPixel(10f)
            it.layoutParams = params

            view.findViewById<LinearLayout>(R.id.courses).addView(it)

        }


    }
    /**
     * Left empty: content exists only after setRecyclerSize has run with a width.
     */
    override fun configureView(view: View) {

    }
}
