package nl.brileto.designtest.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.extensions.getLink
import nl.brileto.designtest.extensions.putLink
import nl.brileto.designtest.structure.Link

/** The QR scanner in the app: the scanned text is sent with a link, as the link's submit_name. */
class EIQRPopupActivity : EIQRScanner() {
    companion object {
        const val QR_SCAN_CODE = 4703

        /** Scans, then opens [link] with the scanned text (see [handleOnActivityResult]). */
        fun startQRPopup(activity: Activity, link: Link) {
            val intent = Intent(activity, EIQRPopupActivity::class.java).putExtras(Bundle().apply { putLink(link) })
            activity.startActivityForResult(intent, QR_SCAN_CODE)
        }

        fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: MainActivity) {
            val link = data?.extras?.getLink()
            val qr = data?.getStringExtra("return_data")
            if (requestCode != QR_SCAN_CODE || resultCode != Activity.RESULT_OK || link == null || qr == null) return
            link.parameters.put(link.submit_name, qr)
            activity.bigFragmentManager.getCurrentActive()?.widgetRequestsNavigationToLinkWithoutWidget(link, true)
        }
    }
}
