/*
 * Reads an ad from JSON. Its text, image and link are fixed at construction, and a style function
 * reads "ad_text_style" again each time it runs.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class DataStructureEiAdWidget(obj: JSONObject) {
    val obj = obj
    val adText = obj.getStringWithDefault("ad_text", "")
    val adText_style = { _: Node -> obj.optWidgetStyle("ad_text_style") }
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")
}
