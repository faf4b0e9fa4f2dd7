package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import org.json.JSONObject

class DataStructureEiIconParticle(obj:JSONObject) {
    val obj = obj
    val backgroundColor = optColor(obj, "background_color")
    val color = optColor(obj, "color")
    val icon:String = obj.getStringWithDefault("icon", "")
}
