/*
 * Shows the link's url as a QR code in an alert dialog with the link's title and message; however
 * the dialog is closed, the action is reported as done, and the shown dialog is registered with
 * DialogManager.
 */
package nl.brileto.designtest.link

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.DialogManager
import org.json.JSONObject

/** intern-qr-popup:<text> shows the text as a QR code in a popup, with the link's title and message. */
class InternQrPopup(json: JSONObject) : Link(json), SelfContainedLinkInterface {

    override fun run(dep: ActionHandler.DepInjection) {
        val activity = dep.activity
        val size = activity.convertDpToPixel(240f)
        // Encodes at 240 dp in pixels on both sides, so the matrix has one bit per bitmap pixel.
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        for (x in 0 until size) {
            for (y in 0 until size) {
                // Copies the bit matrix pixel by pixel: set bits become black, the others white.
                bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }

        val dialog = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(ImageView(activity).also { it.setImageBitmap(bitmap) })
                .setPositiveButton(R.string.app_close, null)
                .setOnDismissListener { ActionHandler.handleOnDone(dep) }
                .show()
        DialogManager.registerNewDialog(dialog)
    }
}
