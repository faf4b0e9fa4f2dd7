/*
 * Builds the course list of a block widget from the JSON "courses" array. Each item is sorted by
 * its "widget-type": button and item particles get their own subclasses. Any other type is logged
 * and kept as a plain DataStructureClassiCourseParticle, so list length always matches the array.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class DataStructureClassiCourseBlockWidget(val obj: JSONObject) {

    val courses: List<DataStructureClassiCourseParticle>

    init {
        // getString throws a JSONException when "widget-type" is missing, so such an item aborts
        // construction instead of falling to the unknown branch.
        courses = obj.getJSONObjectArray("courses").map { item -> if(item.getString("widget-type") == "classi_course_button_particle") DataStructureClassiCourseButtonParticle(item) else if(item.getString("widget-type") == "classi_course_item_particle") DataStructureClassiCourseItemParticle(item) else {
            AlmaLog.e(Exception("Unknown particle ${item.getString("widget-type")}")); DataStructureClassiCourseParticle(item)
        } }
    }
}
