/*
 * Wraps a widget JSON object and turns its "input" child into a typed input particle, chosen by
 * the child's "widget-type" string. The choice is made once in the constructor and kept in input,
 * which is null when there is no "input" object. An unknown type is logged and still produces a
 * plain base particle, so input is non-null whenever the child object exists.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class DataStructureEiInputWidget {
    val obj:JSONObject
    val input:DataStructureEiInputParticle?

    constructor(obj:JSONObject) {
        this.obj = obj
        var inputObj:JSONObject? = obj.optJSONObject("input")
        // Pick the particle class from the "widget-type" of the input object
        if(inputObj == null){
            input = null
        } else if(inputObj.getString("widget-type") == "ei_input_address_particle"){
            input = DataStructureEiInputAddressParticle(inputObj)
        } else if(inputObj.getString("widget-type") == "ei_input_button_particle"){
            input = DataStructureEiInputButtonParticle(inputObj)
        } else if(inputObj.getString("widget-type") == "ei_input_checkbox_particle"){
            input = DataStructureEiInputCheckboxParticle(inputObj)
        } else if(inputObj.getString("widget-type") == "ei_input_datetime_particle"){
            input = DataStructureEiInputDatetimeParticle(inputObj)
        } else if(inputObj.getString("widget-type") == "ei_input_phonenumber_particle"){
            input = DataStructureEiInputPhonenumberParticle(inputObj)
        } else if(inputObj.getString("widget-type") == "ei_input_select_particle"){
            input = DataStructureEiInputSelectParticle(inputObj)
        } else if(inputObj.getString("widget-type") == "ei_input_text_particle"){
            input = DataStructureEiInputTextParticle(inputObj)
        } else {
            // Reaching this branch means "widget-type" exists, because a missing key would already
            // have thrown at the first comparison.
            AlmaLog.e(Exception("Unknown particle " + inputObj.getString("widget-type")))
            input = DataStructureEiInputParticle(inputObj)
        }
    }

}
