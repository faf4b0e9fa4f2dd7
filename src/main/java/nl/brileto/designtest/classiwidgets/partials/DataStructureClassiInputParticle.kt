/*
 * Base for input particles. It reads the onchange link, the clear group, submit_name and title
 * that every subclass here inherits, and BaseParticle draws its title from this class.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

open class DataStructureClassiInputParticle(val obj: JSONObject) {
    val onchange = obj.optLink("onchange")
    val onfocusClearGroup = obj.getStringWithDefault("onfocus_clear_group", "")
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
}
