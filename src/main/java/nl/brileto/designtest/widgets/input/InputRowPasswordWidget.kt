/*
 * Keeps all of InputRowInputWidget's behaviour and only swaps in the password row layout.
 */
package nl.brileto.designtest.widgets.input

import nl.brileto.designtest.R
import nl.brileto.designtest.structure.Node

import org.json.JSONObject

/**
 * An [InputRowInputWidget] whose text is hidden
 */
class InputRowPasswordWidget(obj: JSONObject, parent: Node) : InputRowInputWidget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.input_row_widget_password
}
