package nl.brileto.designtest.extensions

import com.google.zxing.BarcodeFormat
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Scans QR codes only, with autofocus.
 */
fun ZXingScannerView.setCustomSettings() {
    setFormats(listOf(BarcodeFormat.QR_CODE))
    setAutoFocus(true)
}
