/*
 * Parses an address input particle. It adds street, home number, postal code and city values to
 * the base input fields, each empty when missing.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputAddressParticle(obj: JSONObject) : DataStructureClassiInputParticle(obj) {
    val valueCity = obj.getStringWithDefault("value_city", "")
    val valueHomeNumber = obj.getStringWithDefault("value_home_number", "")
    val valuePostalCode = obj.getStringWithDefault("value_postal_code", "")
    val valueStreet = obj.getStringWithDefault("value_street", "")
}
