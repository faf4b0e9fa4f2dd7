/*
 * Reads one shape of an interactive map from JSON: its colors, texts, highlight flag, link and a
 * list of points. Each entry of "polygon_coordinates" becomes a coordinate object in array order,
 * and the shape type defaults to "polygon" when absent.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import org.json.JSONObject

class DataStructureEiInteractiveMapShape(obj:JSONObject) {
    val obj = obj
    val backgroundColor = obj.optColor("background_color")
    val borderColor = obj.optColor("border_color")
    val description:String = obj.getStringWithDefault("description", "")
    val highlight:Boolean = obj.optBoolean("highlight", false)
    val label:String = obj.getStringWithDefault("label", "")
    val link = obj.optLink("link")
    val polygonCoordinates = obj.getJSONObjectArray("polygon_coordinates").map {
        DataStructureEiInteractiveMapCoordinate(it)
    }
    val textColor = obj.optColor("text_color")
    val title:String = obj.getStringWithDefault("title", "")
    val type:String = obj.getStringWithDefault("type", "polygon")
}
