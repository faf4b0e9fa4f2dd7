package nl.brileto.designtest.utilities

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import nl.brileto.designtest.R

/**
 * Holds user-facing strings as mutable fields; the initial values are only fallbacks until
 * updateLocale has run, and they keep their values between calls.
 */
object Translations {

    /** Overrides for string resources, looked up by resource name in [getString] */
    var customTranslations: Map<String,String> = emptyMap()

    /** Shown when the google play services are not present */
    var app_play_services_service_missing: String = "This device has not play services"

    //API Error response
    /** The status code of the request is unknown */
    var app_error_wrong_error_code: String = "The status code from the request is unknown."

    /** An authentication error occurred */
    var app_error_authenticate: String = "The login is incorrect."

    /** The photo upload service returned no data */
    var app_error_photo_upload: String = "Er is geen data terug gekomen van de foto upload service"

    /** The device could not connect to the server */
    var app_error_no_connection: String = "You have no connection. Please try again later"

    /** An error occurred, but the cause is unknown */
    private var app_error_unknown: String = "An unknown connection error occurred"

    /** The page requested was not found */
    var app_error_page_not_found: String = "The requested page was not found"

    /** The server encountered an internal error or misconfiguration and was unable to complete your request. */
    var app_error_server: String = "The server encountered an internal error. Please try again later."

    /** Shown when the user has not yet configured a mail account */
    var app_error_configure_mail: String = "You can't send e-mails. Configure a mail account first."

    /** Shown when whatsapp is not installed */
    var app_error_whatsapp_not_installed: String = "Whatsapp is not installed."

    /** Data could not be loaded */
    var app_error_data_not_loaded: String = "Data could not be loaded"

    /**
     * Generate an unknown error which shows the code
     * @param id The error code
     */
    fun unknown_error(id: Int): String {
        // The prefix is private and only set here or by updateLocale; for example, id 404 gives
        // "An unknown connection error occurred (Error #404)".
        return app_error_unknown + " (Error #$id)"
    }

    /**
     * this function update all the object of the translations with the current locale
     */
    fun updateLocale(context: Context) {
        // Each field is read once per call, so this must be called again after the locale changes
        // for the fields to follow it.
        app_play_services_service_missing = context.getString(R.string.app_play_services_service_missing)
        app_error_wrong_error_code = context.getString(R.string.app_error_wrong_error_code)
        app_error_authenticate = context.getString(R.string.app_error_authenticate)
        app_error_photo_upload = context.getString(R.string.app_error_photo_upload)
        app_error_no_connection = context.getString(R.string.app_error_no_connection)
        app_error_unknown = context.getString(R.string.app_error_unknown)
        app_error_page_not_found = context.getString(R.string.app_error_page_not_found)
        app_error_server = context.getString(R.string.app_error_server)
        app_error_configure_mail = context.getString(R.string.app_error_configure_mail)
        app_error_whatsapp_not_installed = context.getString(R.string.app_error_whatsapp_not_installed)
        app_error_data_not_loaded = context.getString(R.string.app_error_data_not_loaded)
    }

    /**
     * Get a string from the string table
     *
     * If in the custom translations any matches for this name, give the custom translation message back
     */
    fun getString(context: Context, id: Int): String {
        // Resource names come as "package:type/entry"; getResourceName throws for an id with no
        // resource.
        val name: String = context.resources.getResourceName(id)
        AlmaLog.d("get resource $name")
        // Strips the prefix so the key matches customTranslations, for example
        // "nl.brileto.designtest:string/app_error_server" becomes "app_error_server"; other
        // prefixes are left as they are and match no override.
        val shorterName = name.replace("nl.brileto.designtest:string/","")
        // An override wins over the resource when both exist.
        return customTranslations[shorterName] ?: context.getString(id)
    }


    /**
     * Translate the error into something the user can understand
     */
    fun errorTranslations(context: Context, error : Exception) : String {
        // In Volley, NoConnectionError is a subclass of NetworkError, so it must stay above that
        // branch to get its own message. These branches read resources directly, so
        // customTranslations does not apply.
        return when (error) {
            is NoConnectionError -> context.getString(R.string.app_error_no_connection)

            is NetworkError -> context.getString(R.string.app_error_data_not_loaded)

            is TimeoutError -> context.getString(R.string.app_error_timeout)

            is AuthFailureError -> context.getString(R.string.app_error_auth_error)

            is ServerError -> error.message ?: "Server Error no details"

            // unknown error
            else -> error.message ?: "No Exception error message"
        }
    }
}
