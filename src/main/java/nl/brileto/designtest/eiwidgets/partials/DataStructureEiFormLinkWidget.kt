/*
 * Reads a link and a title from one JSON object; the title defaults to an empty string.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureEiFormLinkWidget(obj: JSONObject) {
    val obj = obj
    val link = obj.optLink("link")
    val title = obj.getStringWithDefault("title", "")
}
