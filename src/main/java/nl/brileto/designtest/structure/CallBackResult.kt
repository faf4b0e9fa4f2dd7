/*
 * Wraps a callback response object, exposing its optional result object, its message text and the
 * action list built by PageAction.fromJson.
 */
package nl.brileto.designtest.structure

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.datastructures.PageAction

import org.json.JSONObject

class CallBackResult(json: JSONObject) {

    val result: JSONObject? = json.optJSONObject("result")
    val message: String = json.optString("message")
    val actions: List<PageAction> = json.getJSONObjectArray("actions").map{ PageAction.fromJson(it)}
}
