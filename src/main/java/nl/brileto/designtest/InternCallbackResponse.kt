/*
 * Sends the answer of an intern callback to the page's widgets as an UPDATE_VALUE_FROM_CALLBACK
 * message tagged with the asking widget's submit name. On success it adds the result, shows any
 * message, runs an optional action and calls the done handler. On failure it logs the error and
 * broadcasts readable error text instead.
 */
package nl.brileto.designtest

import android.widget.Toast

import org.json.JSONObject

import nl.brileto.designtest.structure.CallBackResult
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

// The answer of an intern-callback goes to the widgets, which pick theirs by submit_name
internal class InternCallbackResponse(
        private val option_widget: Widget,
        private val dep: ActionHandler.DepInjection,
        private val page_fragment: PageFragment): RestClient.ResponseCallback {

    /**
     * Builds a fresh message on each call, because success and failure each add their own
     * parameter to it.
     */
    private fun message() = WidgetMessage(WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK, "callback").also {
        it.parameters["submit_name"] = option_widget.getSubmitName()
    }

    override fun success(response: JSONObject) {
        val result = CallBackResult(response)
        page_fragment.broadcastMessage(message().also { it.parameters["result"] = result.result })
        if (result.message.isNotBlank()) {
            Toast.makeText(dep.activity, result.message, Toast.LENGTH_LONG).show()
        }
        page_fragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        AlmaLog.client_error(error)
        page_fragment.broadcastMessage(message().also {
            // The error's friendly text is preferred, and humanError is used only when
            // printFriendlyError returns null. Failure does not call handleOnDone.
            it.parameters["error"] = AlmaLog.printFriendlyError(error) ?: AlmaLog.humanError(dep.activity, error)
        })
    }
}
