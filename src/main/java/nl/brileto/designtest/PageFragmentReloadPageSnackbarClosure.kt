/*
 * Shows the no-connection notice for a failed page load and retries the same request on demand.
 * The snackbar or dialog it creates is stored on the fragment.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar

import nl.brileto.designtest.extensions.snackbar
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData

// No connection: a snackbar over cached content, or a dialog when there is nothing to show; both retry
internal class PageFragmentReloadPageSnackbarClosure(
        private val got_content_from_cache: Boolean,
        private val fragment: PageFragment,
        private val link: Link,
        private val parameters: FormData,
        private val hash_of_page: String,
        private val settings: PageFragment.LoadSettings): ((Activity, View) -> Unit) {

    /**
     * Reuses the saved link, parameters, hash and settings, so the retry repeats exactly the
     * request that failed.
     */
    private fun retry() {
        fragment.showLoader(true, true)
        fragment.loadPageDoRequest(link, parameters, hash_of_page, settings)
    }

    override fun invoke(activity: Activity, view: View) {
        val text = activity.getString(R.string.app_error_no_connection)
        if (got_content_from_cache) {
            // The snackbar is indefinite, so it stays over the cached content until it is
            // dismissed. It is kept on fragment.snackbar so the fragment can reach it later.
            fragment.snackbar = view.findViewById<CoordinatorLayout>(R.id.pagefragment_comp)
                    .snackbar(text, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.refresh) { retry() }
                    .also { it.show() }
        } else {
            // The cancel button has no listener, so it only closes the dialog without retrying.
            // The dialog is kept on fragment.snackbarAlert.
            fragment.snackbarAlert = AlertDialog.Builder(activity)
                    .setMessage(text)
                    .setPositiveButton(R.string.refresh) { _, _ -> retry() }
                    .setNegativeButton(R.string.app_cancel, null)
                    .show()
        }
    }
}
