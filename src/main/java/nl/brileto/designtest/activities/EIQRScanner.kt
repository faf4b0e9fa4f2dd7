package nl.brileto.designtest.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.setCustomSettings
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.LoginFunctions

/** Scans a QR code with the camera and returns its text as the extra `return_data`, beside the extras it was started with. */
open class EIQRScanner : BaseActivity(), ZXingScannerView.ResultHandler {
    private lateinit var scanner: ZXingScannerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.eiqr_scanner)
        scanner = findViewById(R.id.scanner)
        scanner.setCustomSettings()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 0)
        }
    }

    override fun onResume() {
        super.onResume()
        scanner.setResultHandler(this)
        scanner.startCamera()
    }

    override fun onPause() {
        super.onPause()
        scanner.stopCamera()
    }

    override fun handleResult(result: Result) {
        setResult(Activity.RESULT_OK, Intent().putExtras(intent).putExtra("return_data", result.text))
        finish()
    }

    companion object {
        /** A scan to log in with */
        const val QR_SCAN_CODE = 4701
        /** A scan whose text is handed on: a preset on the login screen, a link in the app */
        const val QR_BROADCAST_SCAN_CODE = 4702

        fun startQRScanner(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, EIQRScanner::class.java), requestCode)
        }

        /** Logs in with the code of a [QR_SCAN_CODE] scan; false for other requests. */
        fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity): Boolean {
            if (requestCode != QR_SCAN_CODE) return false
            val qr = data?.getStringExtra("return_data")
            if (resultCode == Activity.RESULT_OK && qr != null) handleQrRequest(qr, activity)
            return true
        }

        /** Opens the scanned link on the page in front. */
        fun handleOnBroadcastActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: MainActivity) {
            val qr = data?.getStringExtra("return_data")
            if (requestCode != QR_BROADCAST_SCAN_CODE || resultCode != Activity.RESULT_OK || qr == null) return
            activity.bigFragmentManager.getCurrentActive()?.widgetRequestsNavigationToLinkWithoutWidget(Link.applyString(qr), true)
        }

        fun handleQrRequest(qr: String, activity: Activity) {
            RestClient.defaultConnection.loginQr(qr, LoginFunctions.defaultRestResponseCallback(activity, R.string.app_login_busy_normal))
        }
    }
}
