/*
 * Reads one start page entry from JSON: title, image and link, plus a badge and an icon that are
 * built only when their key holds an object and are null otherwise.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureEiStartpageItem(obj:JSONObject) {
    val obj = obj
    val badge = obj.optJSONObject("badge")?.let { DataStructureEiBadgeParticle(it) }
    val icon = obj.optJSONObject("icon")?.let { DataStructureEiIconParticle(it) }
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")

}
