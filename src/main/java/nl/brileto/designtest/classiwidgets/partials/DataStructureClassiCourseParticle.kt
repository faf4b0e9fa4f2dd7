/*
 * Base for course particles; it only keeps the raw JSON for subclasses.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

open class DataStructureClassiCourseParticle(val obj: JSONObject)
