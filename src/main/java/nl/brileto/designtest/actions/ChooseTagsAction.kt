/*
 * Shows a link's tags as a multi-choice dialog and posts the chosen tag values back to the link.
 * Tag.fromJSON fills a missing title or value with an empty string and a missing "selected" with
 * false. The choice lives in a boolean array while the dialog is open. It is copied into the
 * link's own tags only on OK, so Cancel leaves them as they were and a later opening starts from
 * the last confirmed choice.
 */
package nl.brileto.designtest.actions

import android.app.AlertDialog
import nl.brileto.designtest.ActionHandler.DepInjection
import nl.brileto.designtest.ActionHandler.handleOnDone
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.DialogManager
import org.json.JSONObject

class ChooseTagsAction {

    /** A tag of an intern-choose-tags link: {"title", "value", "selected"} */
    class Tag(val title: String, val value: String, var selected: Boolean) {
        companion object {
            fun fromJSON(json: JSONObject) = Tag(
                    json.getStringWithDefault("title", ""),
                    json.getStringWithDefault("value", ""),
                    json.optBoolean("selected", false))
        }
    }

    /** Lets the user pick tags; the chosen values are posted comma-separated as the link's submit_name */
    fun handleInternChooseTags(dep: DepInjection) {
        val link = dep.link
        val tags = link.tags
        // The dialog receives this array as its initial checks, and its listener updates it, index
        // for index with tags.
        val checked = tags.map { it.selected }.toBooleanArray()

        val dialog = AlertDialog.Builder(dep.activity)
                .setTitle(link.title)
                .setMultiChoiceItems(tags.map { it.title }.toTypedArray(), checked) { _, which, isChecked ->
                    checked[which] = isChecked
                }
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(R.string.app_ok) { _, _ ->
                    tags.forEachIndexed { i, tag -> tag.selected = checked[i] }
                    val formData = FormData()
                    formData.putAll(link.parameters)
                    // Selected values are joined with commas. For tags a, b and c with a and c
                    // chosen this sends "a,c"; with none chosen it sends an empty string.
                    formData.put(link.submit_name, tags.filter { it.selected }.joinToString(",") { it.value })
                    // Success runs any action in the answer and then handleOnDone. Failure logs
                    // and shows an error dialog without handleOnDone.
                    RestClient.defaultConnection.post(link, formData, object : RestClient.ResponseCallback {
                        override fun success(response: JSONObject) {
                            dep.page_fragment.handleOptionalActionFromJson(response)
                            handleOnDone(dep)
                        }

                        override fun fail(error: Exception) {
                            AlmaLog.client_error(error)
                            dep.page_fragment.showErrorDialog(error)
                        }
                    })
                }
                .show()
        DialogManager.registerNewDialog(dialog)
    }
}
