/*
 * Shows an error in a dialog with one OK button. It uses the error's friendly text and falls back
 * to humanError when printFriendlyError returns null.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import nl.brileto.designtest.utilities.AlmaLog

internal class PageFragmentShowErrorDialogClosure(private val error: Throwable): ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        AlertDialog.Builder(activity)
                .setMessage(AlmaLog.printFriendlyError(error) ?: AlmaLog.humanError(activity, error))
                .setPositiveButton(R.string.app_ok, null)
                .show()
    }
}
