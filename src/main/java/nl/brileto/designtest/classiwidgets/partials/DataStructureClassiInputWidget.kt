/*
 * Builds the input part of an input widget from the nested "input" JSON object, picking a particle
 * class by matching its "widget-type" string.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class DataStructureClassiInputWidget(obj: JSONObject) {
    val obj = obj

    /**
     * optJSONObject gives null when "input" is missing or is not an object, so input is then null
     * and no particle is built.
     */
    val input = (obj.optJSONObject("input")?.let {
        // Branches are tried in order, and each calls getString again; a missing "widget-type"
        // makes it throw JSONException out of this constructor.
        when {
            it.getString("widget-type") == "classi_input_address_particle" -> DataStructureClassiInputAddressParticle(it)
            it.getString("widget-type") == "classi_input_checkbox_particle" -> DataStructureClassiInputCheckboxParticle(it)
            it.getString("widget-type") == "classi_input_datetime_particle" -> DataStructureClassiInputDatetimeParticle(it)
            it.getString("widget-type") == "classi_input_phonenumber_particle" -> DataStructureClassiInputPhonenumberParticle(it)
            it.getString("widget-type") == "classi_input_select_particle" -> DataStructureClassiInputSelectParticle(it)
            it.getString("widget-type") == "classi_input_stopsafter_particle" -> DataStructureClassiInputStopsafterParticle(it)
            it.getString("widget-type") == "classi_input_text_particle" -> DataStructureClassiInputTextParticle(it)

            else -> {
                AlmaLog.e(Exception("Unknown particle " + it.getString("widget-type")))
                DataStructureClassiInputParticle(it)
            }
        }
    })
}
