package nl.brileto.designtest.widgets

import nl.brileto.designtest.R
import nl.brileto.designtest.structure.Node

import org.json.JSONObject

/**
 * An [AdWidget] in a single row: a small image beside the text
 */
class SmallAdWidget(obj: JSONObject, parent: Node) : AdWidget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.small_ad_widget
}
