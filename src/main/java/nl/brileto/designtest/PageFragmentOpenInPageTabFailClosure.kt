/*
 * Shows the stored exception's message to the user as a long toast on the given activity.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.Toast

internal class PageFragmentOpenInPageTabFailClosure(private val error: Exception): ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
    }
}
