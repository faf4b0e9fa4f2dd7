package nl.brileto.designtest.extensions

import android.content.DialogInterface
import nl.brileto.designtest.utilities.AlmaLog

/**
 * Dismisses the dialog, also when its window is already gone (e.g. the activity has finished).
 */
fun DialogInterface?.safeDismiss() {
    try {
        this?.dismiss()
    } catch (e: IllegalArgumentException) {
        AlmaLog.d(e)
    }
}
