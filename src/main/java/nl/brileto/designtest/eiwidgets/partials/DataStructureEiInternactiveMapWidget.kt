/*
 * Reads an interactive map widget: an optional center point, the shapes built in array order, a
 * button title, a url and a zoom level that defaults to 0.0.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiInternactiveMapWidget(obj:JSONObject) {
    val obj = obj
    val buttonTitle:String = obj.getStringWithDefault("button_title", "")
    /**
     * center stays null when "center" is absent or not an object, since optJSONObject returns null
     * in those cases.
     */
    val center = obj.optJSONObject("center")?.let{ DataStructureEiInteractiveMapCoordinate(it) }
    val shapes = obj.getJSONObjectArray("shapes").map {
        DataStructureEiInteractiveMapShape(it)
    }
    val url:String = obj.getStringWithDefault("url","")
    val zoom:Double = obj.optDouble("zoom", 0.0)

}
