/*
 * Hides the soft keyboard, but only when the activity has a focused view; the view argument is
 * unused.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.extensions.hideKeyboard

internal object PageFragmentOpenInPageTabClosure: ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        if (activity.currentFocus != null) {
            activity.hideKeyboard()
        }
    }
}
