/*
 * Reads a progress entry from JSON at construction: colour, link, texts, and progress as an
 * integer that defaults to 0; progressText comes from the "progress_text" key.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureClassiTrackWidget(obj: JSONObject) {
    val obj = obj
    val color = obj.optColor("color")
    val link = obj.optLink("link")
    val progress = obj.optInt("progress", 0)
    val progressText = obj.getStringWithDefault("progress_text", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val title = obj.getStringWithDefault("title", "")
}
