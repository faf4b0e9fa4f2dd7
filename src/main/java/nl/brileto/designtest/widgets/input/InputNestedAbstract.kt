package nl.brileto.designtest.widgets.input

import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * A field inside an [InputRowWidget]; [width] is its share of the row in percent
 */
abstract class InputNestedAbstract(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val width: Float = obj.optDouble("width", 100.0).toFloat()
}
