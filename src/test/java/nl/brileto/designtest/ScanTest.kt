/*
 * Covers QR scanning from the scan pages. A tapped widget starts a scanner activity for a result;
 * the test feeds it a decoded text through handleResult and passes its result back to main. It
 * then checks the toast, the page that opened, or that nothing opened. One test decodes the
 * popup's bitmap with ZXing to check the code it shows. Another grants the camera, completes
 * Dexter's permission activity and calls the result handler of the embedded ZXingScannerView
 * through reflection.
 */
package nl.brileto.designtest

import android.Manifest
import android.os.Looper
import android.widget.FrameLayout
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.Result
import com.karumi.dexter.DexterActivity
import me.dm7.barcodescanner.zxing.ZXingScannerView
import nl.brileto.designtest.activities.EIQRPopupActivity
import nl.brileto.designtest.activities.EIQRScanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /** The scanner the main activity started reads [text]; its answer comes back as on a device. */
    private fun MainActivity.scan(text: String, scanner: Class<out EIQRScanner>, requestCode: Int) {
        // The scanner must be the next activity started for a result, with the expected class and
        // request code.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(scanner.name, started.intent.component?.className)
        assertEquals(requestCode, started.requestCode)
        val activity = Robolectric.buildActivity(scanner, started.intent).setup().get()
        // A QR result that has no raw bytes and no points; only its text and format matter here.
        activity.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        // Hands the scanner's result code and intent back to main under the intent it started, as
        // the system does.
        shadowOf(this).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    @Test
    fun scannedCodeIsSentWithTheLink() {
        val main = loggedInMain().get()
        main.openPage("v3/view/scan").view!!.click("Code scannen")
        main.scan("TICKET-42", EIQRPopupActivity::class.java, EIQRPopupActivity.QR_SCAN_CODE)
        // The code is sent along with the widget's link; the toast shows the server's reply naming
        // that code.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Code TICKET-42 ontvangen." }
    }

    @Test
    fun scannedLinkOpens() {
        val main = loggedInMain().get()
        main.openPage("v3/view/scan").view!!.click("QR-link scannen")
        // A scanned text that is an intern link opens the page it names.
        main.scan("intern-link:v3/view/profile", EIQRScanner::class.java, EIQRScanner.QR_BROADCAST_SCAN_CODE)
        waitUntil { main.bigFragmentManager.getCurrentActive()?.getPage()?.url == "v3/view/profile" }
    }

    @Test
    fun scannedTextWithoutLinkOpensNothing() {
        val main = loggedInMain().get()
        main.openPage("v3/view/scan").view!!.click("QR-link scannen")
        main.scan("TICKET-42", EIQRScanner::class.java, EIQRScanner.QR_BROADCAST_SCAN_CODE)
        // Runs all pending main-thread work, so any navigation would already have happened before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("v3/view/scan", main.bigFragmentManager.getCurrentActive()?.getPage()?.url)
    }

    @Test
    fun qrPopupShowsTheCode() {
        val main = loggedInMain().get()
        main.openPage("v3/view/scan").view!!.click("Mijn ticket")
        val popup = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Je ticket", shadowOf(popup).title)
        val bitmap = ((shadowOf(popup).view as ImageView).drawable as BitmapDrawable).bitmap
        // Copies the ARGB pixels row by row, with a stride equal to the width, as
        // RGBLuminanceSource needs them.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Decoding the drawn code proves the image holds the ticket text, not merely that some
        // image is shown.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals("TICKET-42", code.text)
    }

    @Test
    fun scanWithoutLinkStartsNoScanner() {
        val main = loggedInMain().get()
        main.openPage("v3/view/scan").view!!.click("Code scannen zonder link")
        // Drains every activity started for a result, until there are none left. None of them may
        // carry the code-scan request code.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivityForResult }.none { it.requestCode == EIQRPopupActivity.QR_SCAN_CODE })
    }

    @Test
    fun scanWidgetSubmitsTheCode() {
        // Granted before the page opens, so the scanner widget may put its camera view in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = loggedInMain().get()
        val holder = main.openPage("v3/view/scanner").view!!.findViewById<FrameLayout>(R.id.camera_view_holder)
        // Dexter asks for the permission from its own activity
        Robolectric.buildActivity(DexterActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        waitUntil { holder.childCount > 0 }
        val scanner = holder.getChildAt(0) as ZXingScannerView
        // ZXingScannerView keeps its handler in the private field mResultHandler; reading it lets
        // the test deliver a result without a camera frame.
        val handler = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }.get(scanner) as ZXingScannerView.ResultHandler
        handler.handleResult(Result("TICKET-7", null, null, BarcodeFormat.QR_CODE))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Code TICKET-7 ontvangen." }
        // Once the code has been submitted, the camera view is removed from its holder.
        assertEquals(0, holder.childCount)
    }
}
