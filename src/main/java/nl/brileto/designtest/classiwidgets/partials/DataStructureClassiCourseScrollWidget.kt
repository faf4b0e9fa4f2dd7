/*
 * Parses the "courses" array of a scroll widget, picking the particle subclass for each entry by
 * its "widget-type". Unrecognised types are logged as errors but still added as base course
 * particles, so none are dropped.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class DataStructureClassiCourseScrollWidget(val obj: JSONObject) {

    val courses: List<DataStructureClassiCourseParticle>

    init {
        // An entry lacking "widget-type" makes getString throw, which stops the whole parse.
        courses = obj.getJSONObjectArray("courses").map { jCourse -> if(jCourse.getString("widget-type") == "classi_course_button_particle") DataStructureClassiCourseButtonParticle(jCourse) else if(jCourse.getString("widget-type") == "classi_course_item_particle") DataStructureClassiCourseItemParticle(jCourse) else {
            AlmaLog.e(Exception("Unknown particle ${jCourse.getString("widget-type")}")); DataStructureClassiCourseParticle(jCourse)
        } }
    }
}
