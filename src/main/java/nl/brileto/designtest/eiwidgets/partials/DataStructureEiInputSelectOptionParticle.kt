/*
 * Holds one option of a select input, reading its title, value and link from a JSON object at
 * construction.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureEiInputSelectOptionParticle(obj:JSONObject) {
    val obj = obj
    val link = obj.optLink("link")
    val title:String = obj.getStringWithDefault("title", "")
    val value:String = obj.getStringWithDefault("value", "")

}
