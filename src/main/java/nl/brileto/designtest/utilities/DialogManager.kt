/*
 * Tracks the most recently registered dialog so that at most one managed dialog stays open, since
 * registering a new one dismisses the previous Dialog. dismissFromActivity acts only when that
 * dialog's context is the given activity. closeIfBottomSheet dismisses a showing bottom sheet,
 * unless it is the feedback sheet, and returns whether it did so.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface

import com.google.android.material.bottomsheet.BottomSheetDialog

import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.link.InternFeedback

object DialogManager {

    private var lastDialog: DialogInterface? = null

    @Synchronized
    fun registerNewDialog(dialog: DialogInterface) {
        val last = lastDialog
        if (last is Dialog) {
            dismiss()
        }
        lastDialog = dialog
    }

    @Synchronized
    fun dismissFromActivity(activity: Activity) {
        val last = lastDialog
        if (last is Dialog && last.context == activity) {
            last.safeDismiss()
        }
    }

    @Synchronized
    fun dismiss() {
        val last = lastDialog
        if (last is Dialog) {
            last.safeDismiss()
        }
    }

    fun isDialogBottomSheet(): Boolean {
        val last = lastDialog
        return (last is BottomSheetDialog && last.isShowing &&
                last !is InternFeedback.FeedbackBottomSheetDialog)
    }

    fun closeIfBottomSheet(): Boolean {
        val isBS = isDialogBottomSheet()
        if (isBS)
            dismiss()

        return isBS
    }
}
