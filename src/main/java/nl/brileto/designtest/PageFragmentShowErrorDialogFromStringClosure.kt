/*
 * Shows the given error text unchanged in a dialog whose single OK button only closes it.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.view.View

internal class PageFragmentShowErrorDialogFromStringClosure(private val error: String): ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        AlertDialog.Builder(activity)
                .setMessage(error)
                .setPositiveButton(R.string.app_ok, null)
                .show()
    }
}
