/*
 * Wraps a single Dexter permission check for a Permission entry and routes each outcome. A grant
 * calls success. A permanent denial shows a long toast with the fix text pointing to app settings.
 * A rationale request shows a dialog with the reason, where OK continues the request and
 * cancelling aborts it. If a Dexter request is already running, only a "Busy" toast is shown and
 * success is never called.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.widget.Toast
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import android.app.AlertDialog
import nl.brileto.designtest.R

object PermissionEncapsulation {

    /**
     * Each entry gives the manifest permission string, a display name and a reason, which check
     * and fix use.
     */
    enum class Permission {
        SHARE_IMAGE {
            override val permission
                get() = "android.permission.WRITE_EXTERNAL_STORAGE"
            override val reason
                get() = "We need to have write permissions to temporary store the file to your device"
            override val permissionName
                get() = "Storage"
        },
        /**
         * The semicolon ends the entry list so the abstract members can follow.
         */
        ;

        abstract val permissionName: String
        abstract val permission: String
        abstract val reason: String
        /**
         * For SHARE_IMAGE this reads "...enable the Storage. Reason: We need to have write
         * permissions...".
         */
        fun fix() = "You can enable this by going to the app settings and enable the $permissionName. Reason: $reason"
    }

    fun check(context: Context, p: Permission, success: (PermissionGrantedResponse) -> Unit) {
        if (Dexter.isRequestOngoing()) {
            Toast.makeText(context, "Busy", Toast.LENGTH_SHORT).show()
        } else {
            Dexter.checkPermission(
                    object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            success(response)
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse) {
                            AlmaLog.d("No permission maps")
                            // A denial that is not permanent is only logged; no toast is shown and
                            // success is not called.
                            if (response.isPermanentlyDenied) {
                                Toast.makeText(context, p.fix(), Toast.LENGTH_LONG).show()
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken?) {
                            AlertDialog.Builder(context)
                                    .create().apply {
                                        setMessage(p.reason)
                                        // The dialog is dismissed first, then
                                        // continuePermissionRequest lets Dexter go on with the
                                        // request. The token is nullable, hence the safe call.
                                        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.app_contact_request_ok)) { dialog, _ ->
                                            dialog.dismiss()
                                            token?.continuePermissionRequest()
                                        }
                                        // Back or outside-tap cancellation cancels the request so
                                        // it does not stay pending.
                                        setOnCancelListener { token?.cancelPermissionRequest() }
                                        show()
                                    }
                        }
                    },
                    p.permission
            )
        }
    }
}
