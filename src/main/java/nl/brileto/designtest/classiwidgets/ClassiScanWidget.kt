/*
 * Shows a title, an optional icon and an embedded camera barcode scanner, and submits the first
 * decoded text through the widget's link. configureView fills the title and icon, then calls
 * getQRscanner, which clears the camera holder and either starts the camera at once (when a Dexter
 * request is already in progress) or asks for CAMERA permission first. startCamera builds a
 * ZXingScannerView and sends each decoded result to handleResult, which records the text, opens
 * the link and tears the scanner down. formData later reports the same text, and onDetach stops
 * the camera if a scanner was ever created.
 */
package nl.brileto.designtest.classiwidgets

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import me.dm7.barcodescanner.zxing.ZXingScannerView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiScanWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setCustomSettings
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiScanWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val obj = obj
    val data = DataStructureClassiScanWidget(obj)
    /**
     * Assigned only in startCamera, so it stays uninitialized when permission is refused; onDetach
     * checks isInitialized for that reason.
     */
    lateinit var mScannerView: ZXingScannerView
    /**
     * Empty until a scan succeeds, so formData submits an empty string for submit_name before any
     * scan.
     */
    var lastResult = ""

    /**
     * Starts at 0 and is incremented once per handled scan, so its value changes whenever new
     * scanned text is stored.
     */
    override var contentHash: Int = 0

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        data.icon?.let {
            // The icon is drawn at size 40 in its own colour, or in the widget's text colour when
            // the icon gives none.
            view.findViewById<ImageHolder>(R.id.icon).setIcon(it.icon, 40, it.color ?: AppColor.textColor(this))
        }

        getQRscanner(view)
    }

    private fun getQRscanner(view: View) {
        // Cleared first so that repeated configureView calls do not stack several scanner views in
        // the holder.
        view.findViewById<FrameLayout>(R.id.camera_view_holder).removeAllViews()

        if (Dexter.isRequestOngoing()) {
            startCamera(view)
            return
        }

        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                // Permission is checked again with ContextCompat even after Dexter reports a
                // grant; if that check fails, only an error is logged and no scanner is shown.
                if (ContextCompat.checkSelfPermission(view.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startCamera(view)
                } else {
                    // Permission must be given
                    AlmaLog.e(Exception("Trying to open QR scanner without rights"))
                }
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                AlmaLog.d("No permission maps")

                // A toast appears only for a permanent denial; an ordinary denial is just logged.
                if (response.isPermanentlyDenied) {
                    AlmaLog.e(Exception("QR code scanner is denied"))

                    Toast.makeText(activity, R.string.app_camera_permission, Toast.LENGTH_LONG).show()
                }
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken?) {
                AlmaLog.d("Camera: show rationale permission popup")
                if (token != null) {
                    // Continuing the request shows the system prompt without a custom rationale;
                    // with a null token the request is left pending.
                    token.continuePermissionRequest()
                }
            }
        }, Manifest.permission.CAMERA)
    }

    private fun startCamera(view: View) {
        mScannerView = ZXingScannerView(view.context)
        view.findViewById<FrameLayout>(R.id.camera_view_holder).addView(mScannerView)

        mScannerView.startCamera()

        // Null results are ignored, so only real decodes reach handleResult.
        mScannerView.setResultHandler { rawResult ->
            rawResult?.let {
                handleResult(it, view)
            }
        }

        mScannerView.setCustomSettings()
    }

    // Stores the scanned text, submits it through the link and stops the scanner
    private fun handleResult(rawResult: Result, view: View) {
        // View.post runs the block on the UI thread, so the state changes and view removal happen
        // there rather than in the scanner's callback.
        view.findViewById<FrameLayout>(R.id.camera_view_holder).post {
            lastResult = rawResult.text
            contentHash++

            data.link.parameters.put(data.submit_name, rawResult.text)

            // The link already carries the scanned text, because its parameters were filled just
            // before.
            openLinkAction(data.link)

            // The scanner is stopped and removed after a single result; another scan needs
            // configureView to run again.
            mScannerView.stopCamera()
            view.findViewById<FrameLayout>(R.id.camera_view_holder).removeAllViews()
        }
    }

    override fun formData(): FormData {
        val formData = super.formData()
        // Adds the last scanned text, or an empty string before any scan, under the same
        // submit_name used for the link.
        formData.put(data.submit_name, lastResult)
        return formData
    }

    override fun onDetach(view: View) {
        if (::mScannerView.isInitialized) {
            mScannerView.stopCamera()
        }
    }

    override fun viewResourceIdentifier(): Int = R.layout.classi_scan_widget
}
