/*
 * Turns each object in the "persons" array into a person particle, in array order, when
 * constructed.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureClassiPersonScrollWidget(obj: JSONObject) {
    val obj = obj
    val persons = obj.getJSONObjectArray("persons").map { DataStructureClassiPersonParticle(it) }
}
