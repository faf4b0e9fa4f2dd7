/*
 * Reads one calendar entry from a JSON object into read-only fields, all set once in the init
 * block. Badge and icon arrays become lists of their own particle types. Missing strings become
 * "", link is null when optLink finds none, and state defaults to true when absent.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureClassiCalendarParticle(val obj: JSONObject) {

    val badges: List<DataStructureClassiBadgeParticle>
    val icons: List<DataStructureClassiIconParticle>
    val image: String
    val line1: String
    val link: Link?
    val state: Boolean
    val subtitle: String
    val title: String

    init {
        badges = obj.getJSONObjectArray("badges").map { jBadges -> DataStructureClassiBadgeParticle(jBadges) }
        icons = obj.getJSONObjectArray("icons").map { jIcons -> DataStructureClassiIconParticle(jIcons) }
        image = obj.getStringWithDefault("image", "")
        line1 = obj.getStringWithDefault("line1", "")
        link = obj.optLink("link")
        state = obj.optBoolean("state", true)
        subtitle = obj.getStringWithDefault("subtitle", "")
        title = obj.getStringWithDefault("title", "")
    }
}
