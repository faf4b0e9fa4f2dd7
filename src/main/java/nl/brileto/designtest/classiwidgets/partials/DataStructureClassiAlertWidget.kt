/*
 * Parses the JSON of an alert widget into fields. Missing strings become empty, and each of the
 * two optional buttons is null when its object is absent.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optWidgetStyle
import org.json.JSONObject

class DataStructureClassiAlertWidget(obj: JSONObject) {
    val obj = obj
    val actionButton = obj.optJSONObject("action_button")?.let { DataStructureClassiButtonParticle(it) }
    val icon = obj.getStringWithDefault("icon", "")
    val rightTopButton = obj.optJSONObject("right_top_button")?.let { DataStructureClassiButtonParticle(it) }
    val subtitle = obj.getStringWithDefault("subtitle", "")
    /**
     * These style lambdas take no argument. They reread obj on every call instead of caching the
     * style at construction.
     */
    val subtitle_style = { obj.optWidgetStyle("subtitle_style") }
    val title = obj.getStringWithDefault("title", "")
    val title_style = { obj.optWidgetStyle("title_style") }
}
