/*
 * Runs a payment in up to two posts: a setup post whose answer may carry a payment page url, then
 * a verify post whose payment_status picks the next link. When run opens an external page, it
 * registers the instance with EventBus, so the next OnResume event verifies the payment and
 * unregisters it. Without a url, verification follows at once. Every request goes through post,
 * which sends the link's parameters behind a progress dialog. Every call to outcome ends with
 * handleOnDone.
 */
package nl.brileto.designtest.actions

import android.app.ProgressDialog
import com.android.volley.TimeoutError
import nl.brileto.designtest.ActionHandler.DepInjection
import nl.brileto.designtest.ActionHandler.handleOnDone
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.openUrlExternalWithIntent
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.events.OnResume
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * adyen-payment-link: posts the setup_link; when its answer has a payment page "url", that page opens and the
 * payment is verified when the app comes back. Only the verify_link's answer ("payment_status") decides the
 * outcome, which opens the matching *_link.
 */
class AdyenPaymentLink(private val dep: DepInjection) {

    private val link = dep.link
    private val activity = dep.activity

    fun run() {
        // A missing setup_link is only logged, so no dialog shows and handleOnDone is not called.
        val setup = link.adyen_setup_link ?: return AlmaLog.e(Exception("Payment link without setup_link: $link"))
        post(setup) { response ->
            val url = response.getStringWithDefault("url", "")
            if (url.isNotBlank()) {
                // Registration comes before the page opens so the resume on return reaches
                // onReturn. Because onReturn unregisters, only the first resume triggers a
                // verification.
                EventBus.getDefault().register(this)
                activity.openUrlExternalWithIntent(url)
            } else {
                verify()
            }
        }
    }

    /**
     * MAIN thread mode makes verify, and the progress dialog created in post, run on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReturn(event: OnResume) {
        EventBus.getDefault().unregister(this)
        verify()
    }

    private fun verify() {
        // Without a verify_link the outcome is the unknown link, with no answer to take a message
        // from.
        val verify = link.adyen_verify_link ?: return outcome(link.adyen_unknown_link)
        post(verify) { response ->
            dep.page_fragment.handleOptionalActionFromJson(response)
            // The status is compared in lower case, so "AUTHORISED" also selects the authorised
            // link. Only refused, cancelled, error and unknown pass the answer, so only they can
            // fall back to the server's message when their link is missing. A missing authorised
            // or received link just finishes.
            when (response.getStringWithDefault("payment_status", "").lowercase()) {
                "authorised" -> outcome(link.adyen_authorised_link)
                "received" -> outcome(link.adyen_received_link)
                "refused" -> outcome(link.adyen_refused_link, response)
                "cancelled" -> outcome(link.adyen_cancelled_link, response)
                "error" -> outcome(link.adyen_error_link, response)
                else -> outcome(link.adyen_unknown_link, response)
            }
        }
    }

    // Without a link for it, an outcome other than a payment shows the server's message
    private fun outcome(next: Link?, response: JSONObject? = null) {
        if (next != null) {
            dep.page_fragment.widgetRequestsNavigationToLinkWithoutWidget(next, true)
        } else if (response != null) {
            dep.page_fragment.showErrorDialogFromString(response.getStringWithDefault("message", activity.getString(R.string.app_error_unknown)))
        }
        handleOnDone(dep)
    }

    private fun post(target: Link, onAnswer: (JSONObject) -> Unit) {
        val dialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_loading))
        val formData = FormData()
        // The original link's parameters are sent with both the setup and the verify target.
        formData.putAll(link.parameters)
        RestClient.defaultConnection.post(target, formData, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                dialog.safeDismiss()
                onAnswer(response)
            }

            override fun fail(error: Exception) {
                dialog.safeDismiss()
                AlmaLog.client_error(error)
                // A TimeoutError goes to timeout_link and any other failure goes to error_link. If
                // that link is absent, an error dialog shows and handleOnDone is skipped.
                val next = if (error is TimeoutError) link.adyen_timeout_link else link.adyen_error_link
                if (next != null) outcome(next) else dep.page_fragment.showErrorDialog(error)
            }
        })
    }
}
