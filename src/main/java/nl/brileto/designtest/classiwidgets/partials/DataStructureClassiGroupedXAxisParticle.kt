/*
 * Holds one grouped x-axis entry read from JSON: the source object, its "groups" string list and
 * its "title".
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringArray
import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureClassiGroupedXAxisParticle(obj: JSONObject) {
    val obj = obj

    val groups = obj.getStringArray("groups")
    val title = obj.getStringWithDefault("title", "")
}
