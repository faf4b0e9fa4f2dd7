/*
 * Base for stats particles: keeps the raw JSON and reads the title and link that every subclass
 * shares.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

open class DataStructureClassiStatsParticle(val obj: JSONObject) {
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
}
