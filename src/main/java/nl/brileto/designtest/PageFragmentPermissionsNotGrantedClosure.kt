/*
 * Shows a fixed long toast saying the action is cancelled because the required permissions were
 * not granted.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.Toast

internal object PageFragmentPermissionsNotGrantedClosure: ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        Toast.makeText(activity, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
    }
}
