/*
 * Holds the fields that every input particle reads: the onchange link, the submit name, a title
 * with its style, and the validators. Subclasses pass their own JSON to this constructor, so these
 * fields are read before the subclass's own fields.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.validators.AbstractValidator
import nl.brileto.designtest.support.validators.ValidatorManager
import org.json.JSONObject

open class DataStructureEiInputParticle(obj: JSONObject) {
    val onchange = obj.optLink("onchange")
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    val title_style = { _: Node -> obj.optWidgetStyle("title_style") }
    /**
     * Each "validators" entry becomes one validator, kept in array order.
     */
    val validators = ValidatorManager(obj.getJSONObjectArray("validators").map { AbstractValidator.getValidatorFromJson(it) })
}
