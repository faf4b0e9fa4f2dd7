package nl.brileto.designtest.widgets

import nl.brileto.designtest.R
import nl.brileto.designtest.structure.Node

import org.json.JSONObject

/**
 * A [ButtonIconRightWidget] with the icon before the text
 */
class ButtonIconLeftWidget(obj: JSONObject, parent: Node) : ButtonIconRightWidget(obj, parent) {
    override fun viewResourceIdentifier() = R.layout.button_icon_left_widget
}
