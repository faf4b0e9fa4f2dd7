package nl.brileto.designtest.actions

import nl.brileto.designtest.ActionHandler.DepInjection
import nl.brileto.designtest.ActionHandler.handleOnDone
import nl.brileto.designtest.activities.EIQRPopupActivity
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.utilities.AlmaLog

object InternScanAction {

    /**
     * intern-scan-qr: the scanned QR code holds a link, which opens on the page in front.
     * intern-scan: the scanned code is sent with the link's "link", as its submit_name.
     */
    fun openInternScan(dep: DepInjection, qr: Boolean) {
        val activity = dep.activity
        if (qr) {
            EIQRScanner.startQRScanner(activity, EIQRScanner.QR_BROADCAST_SCAN_CODE)
        } else {
            val target = dep.link.link
            if (target != null) {
                EIQRPopupActivity.startQRPopup(activity, target)
            } else {
                AlmaLog.e(Exception("Scan link without a link to send the code with: ${dep.link}"))
            }
        }
        handleOnDone(dep)
    }
}
