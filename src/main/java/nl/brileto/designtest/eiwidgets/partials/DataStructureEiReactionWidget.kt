/*
 * Reads two links, from "link" and "photo_link", and a title from one JSON object.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureEiReactionWidget(obj: JSONObject) {
    val obj = obj
    val link = obj.optLink("link")
    val photoLink = obj.optLink("photo_link")
    val title = obj.getStringWithDefault("title", "")
}
