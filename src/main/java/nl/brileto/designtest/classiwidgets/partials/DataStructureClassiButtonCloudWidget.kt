/*
 * Parses a button cloud widget. Each object in buttons becomes a button particle, and one shared
 * buttons style is read through a lambda.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.optWidgetStyle
import org.json.JSONObject

class DataStructureClassiButtonCloudWidget(obj: JSONObject) {
    val obj = obj
    val buttons = obj.getJSONObjectArray("buttons").map { DataStructureClassiButtonParticle(it) }
    val buttons_style = { obj.optWidgetStyle("buttons_style") }
}
