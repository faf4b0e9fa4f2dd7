/*
 * Asks the user to confirm with a question read from the JSON, and only on OK navigates to the
 * configured link through the page fragment. Cancel closes the dialog without doing anything.
 */
package nl.brileto.designtest.link

import android.app.AlertDialog
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class InternConfirmLink(val json: JSONObject) : Link(json), SelfContainedLinkInterface {
  private val question = json.getStringWithDefault("question", "")
  /**
   * Read once at construction, so every dialog from this link leads to the same target.
   */
  private val acceptLink = json.optLink("link")

  override fun run(dep: ActionHandler.DepInjection) {
    // Built on the activity, so the dialog shows over that activity's window.
    val alertDialog = AlertDialog.Builder(dep.activity)
    alertDialog.run {
      setMessage(question)
      setPositiveButton(R.string.app_ok) { _, _ ->
        dep.page_fragment.widgetRequestsNavigationToLinkWithoutWidget(acceptLink, true)
      }
      // The empty listener still gives a Cancel button, which closes the dialog through the
      // default button handling.
      setNegativeButton(R.string.app_cancel) { _, _ -> }
      show()
    }
  }
}
