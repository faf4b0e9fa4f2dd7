/*
 * Central logging: Logcat output and toasts only when AppController.is_test_app is set, and Sentry
 * reporting in every build, as events from e and as breadcrumbs from d and client_error. It also
 * maps Volley and network exceptions to user-facing strings or a network flag. e, d and
 * client_error catch their own failures and print them instead of propagating.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import io.sentry.Sentry
import io.sentry.event.BreadcrumbBuilder
import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import org.json.JSONObject
import java.net.UnknownHostException

object AlmaLog {
    private val TAG = "Brileto"
    /**
     * A null input is replaced by a placeholder Exception, so something is still logged and
     * captured.
     */
    fun e(input: Throwable?) {
        var e = input ?: Exception("No Error Found, So This Error Is Posted Instead!")
        try {
            if (AppController.is_test_app) {
                // For a Volley ServerError, the response body is decoded as UTF-8 and logged so
                // the server's reply sits next to the stack trace.
                if (e is ServerError) {
                    Log.e(
                        TAG,
                        "THE DATA FROM FAILED REQUEST: \n${e.networkResponse?.data?.toString(Charsets.UTF_8) ?: "{no data}"}"
                    )
                }
                Log.e(TAG, Log.getStackTraceString(e))
                Log.e(TAG, e.message ?: "No error message found")
            }
            Sentry.capture(e)
        } catch (e: Throwable) {
            e.printStackTrace()
            println("Error in error handler !!")
        }
        if (AppController.is_test_app) {
            try {
                // Messages about unresolved hosts or a missing connection skip the toast, as does
                // an exception with a null message.
                if ((e.message != null && ! (e.message!!.contains("Unable to resolve host") || e.message!!.contains(
                        "You have no connection"
                    )))
                ) {
                    val instance = AppController.instance
                    Toast.makeText(instance!!.applicationContext, "Err: $e", Toast.LENGTH_SHORT).show()
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Returns the "message" string from a ServerError's JSON body. It returns null for other
     * errors, a missing response, a body without that key, or a body that is not JSON.
     */
    fun printFriendlyError(throwable : Throwable) : String? {
        // this code tries to get 'nicer' error messages from the error,
        // by looking into the json object for a message part.
        var output : String? = null
        if (throwable is ServerError) {
            try {
                if (throwable.networkResponse != null) {
                    val json = JSONObject(throwable.networkResponse!!.data.toString(Charsets.UTF_8))
                    if (json.has("message")) {
                        output = json.getString("message")
                    }
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }

        return output
    }

    /**
     * Logs through d, which records a filtered breadcrumb, then records a further breadcrumb with
     * the message as it is.
     */
    fun client_error(input: Exception?) {
        try {
            var e = input ?: Exception("Null exception alert")
            AlmaLog.d(e)
            Sentry.getContext().recordBreadcrumb(
                BreadcrumbBuilder().setMessage(e.message)
                    .build()
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            println("Error in error handler !!")
        }
    }


    /**
     * For example "/login?u=a&password=x1&b=2" becomes "/login?u=a&password=__HIDDEN__&b=2"; the
     * hidden value also stops at a quote or whitespace.
     */
    fun filterSensitiveData(s: String): String {
        // remove from the string the following secrets
        // password, with the following pattern:
        // ?password=<anything> or &password=<anything>, up to the next & or the end of the url

        var output: String = s.replace("([?&])password=[^&'\\s]*".toRegex(), "$1password=__HIDDEN__")

        // Long strings are cut to 4000 characters plus a count of the rest, so 4500 characters
        // become 4000 followed by "... (+500 chars)".
        if (output.length > 4000) {
            output = output.substring(0, 4000) + "... (+" + (output.length - 4000) + " chars)"
        }

        return output
    }

    /**
     * Logs to Logcat only in test builds, but the filtered text is always added as a Sentry
     * breadcrumb.
     */
    fun d(error : String) {
        try {
            if (AppController.is_test_app) {
                Log.d(TAG, error)
            }
            Sentry.getContext().recordBreadcrumb(
                BreadcrumbBuilder().setMessage(filterSensitiveData(error))
                    .build()
            )
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same Logcat output as e but at debug level, with a breadcrumb instead of a Sentry event. In
     * test builds the toast shows for every error, with no connection filter.
     */
    fun d(input: Throwable?) {
        var e = input ?: Exception("Null exception alert")
        try {
            if (AppController.is_test_app) {
                if (e is ServerError) {
                    Log.d(
                        TAG,
                        "THE DATA FROM FAILED REQUEST: \n${e.networkResponse?.data?.toString(Charsets.UTF_8) ?: "{no data}"}"
                    )
                }
                Log.d(TAG, Log.getStackTraceString(e))
                Log.d(TAG, e.message ?: "No error message found")
            }
            // Reads input's message, so a null input yields an empty breadcrumb rather than the
            // placeholder text.
            Sentry.getContext().recordBreadcrumb(
                BreadcrumbBuilder().setMessage(filterSensitiveData(input?.message ?: ""))
                    .build()
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            println("Error in error handler !!")
        }
        if (AppController.is_test_app) {
            try {
                val instance = AppController.instance
                Toast.makeText(instance!!.applicationContext, "Err: $e", Toast.LENGTH_SHORT).show()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    fun i(error : String) {
        if (AppController.is_test_app) {
            Log.i(TAG, error)
        }
    }

    fun isNetworkError(throwable : Throwable) : Boolean {
        // check if this a network error, this can be used
        // to decide if the app should activate an 'we have no connection' error
        // or not, inside the UI of this app.
        return when(throwable) {
            is NoConnectionError -> true
            is NetworkError -> true
            is TimeoutError -> true
            is UnknownHostException -> true
            else -> false
        }
    }

    /**
     * Each branch maps an exception class to a string resource. Anything unmatched falls back to
     * its own message, then to the unknown-error string.
     */
    fun humanError(context : Context, throwable : Throwable) : String {
        // create a human-ish message from the given thrown error
        return when(throwable) {
            is NoConnectionError -> context.getString(R.string.app_error_no_connection)
            is NetworkError -> context.getString(R.string.app_error_no_connection)
            is TimeoutError -> context.getString(R.string.app_error_timeout)
            is UnknownHostException -> context.getString(R.string.app_error_no_connection)
            is ServerError -> context.getString(R.string.app_error_server)
            is AuthFailureError -> context.getString(R.string.app_error_authenticate)
            is ParseError -> context.getString(R.string.app_error_server)
            else -> {
                throwable.message ?: context.getString(R.string.app_error_unknown)
            }
        }
    }
}
