/*
 * Logs the method name, the class of the callback that gets the answer, and the request text. The
 * password value is masked first.
 */
package nl.brileto.designtest

import com.android.volley.Request
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import org.jetbrains.anko.AnkoAsyncContext

/**
 * Test builds: logs each request and the callback that gets its answer, with the password hidden.
 */
internal class PerformRequestTask(private val method: Int, private val requestInfo: String, private val parameters: FormData, private val callback: RestClient.ResponseCallback) : (AnkoAsyncContext<RestClient>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<RestClient>) {
        // Any method other than POST and DELETE, PUT included, is logged as GET.
        val name = when (method) {
            Request.Method.POST -> "POST"
            Request.Method.DELETE -> "DELETE"
            else -> "GET"
        }
        // Masks only when the form data has a password key. For example, "password":"a\"b" becomes
        // "password":"***".
        val info = if (parameters.containsKey("password")) requestInfo.replace(PASSWORD, "\"password\":\"***\"") else requestInfo
        AlmaLog.d("$name for ${callback.javaClass.simpleName}: $info")
    }

    companion object {
        /**
         * Matches a quoted JSON string value with escapes allowed, so an escaped quote inside the
         * password does not end the match early.
         */
        private val PASSWORD = Regex("\"password\":\"(?:[^\"\\\\]|\\\\.)*\"")
    }
}
