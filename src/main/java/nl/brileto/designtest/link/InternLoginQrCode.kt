package nl.brileto.designtest.link

import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

/** intern-login-qr-code:<code> logs in with that QR code, as a scanned one would. */
class InternLoginQrCode(json: JSONObject) : Link(json), SelfContainedLinkInterface {

    override fun run(dep: ActionHandler.DepInjection) {
        EIQRScanner.handleQrRequest(url, dep.activity)
        ActionHandler.handleOnDone(dep)
    }
}
