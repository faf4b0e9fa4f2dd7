package nl.brileto.designtest

import android.content.Context
import android.os.Build
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import io.sentry.Sentry
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.Locale
import java.util.TimeZone
import nl.brileto.designtest.extensions.getInternetStatus
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.toTrueOrFalseString
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.VolleyFileSend
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ErrorCodes
import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.Try
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject
import kotlin.text.Charsets

class RestClient {

    var isCacheRequest = false
    private var name: String? = null

    var connectionTimeout = 20000
    var connectionRetries = 2
    var priority = Request.Priority.NORMAL

    /**
     * Search with query
     *
     * @param query query to search on
     * @param parent default parent to show
     * @param callback callback listener
     */
    fun searchWithQuery(url: String, query: String, parent: Node?, callback: ResponsePageCallback) {
        val data = FormData()

        data.put("q", query)

        AppController.instance?.cancelPendingRequests("search")
        performRequest(Request.Method.GET, url, data, SearchWithQueryCallback(parent, callback), "search")
    }

    private fun handleSessionStorage(callback: ResponseCallback): ResponseCallback {
        return SessionStorageCallback(callback)
    }

    /**
     * Login as guest
     */
    fun loginWithGuest(callback: ResponseCallback, url: String = "v3/view/authenticate") {
        val data = FormData()

        data.put("logintype", "guest")

        this.post(url, data, handleSessionStorage(callback))
    }

    /**
     * Login guest for custom container
     */
    fun customContainerLogin(callback: ResponseCallback, url: String = "v3/view/authenticate", appId: String) {
        val data = FormData()
        data.put("logintype", "guest")
        data.put("app_id", appId)

        this.post(url, data, handleSessionStorage(callback))
    }

    /**
     * Login using facebook app_key
     *
     * @param userid facebook user id
     * @param authToken facebook auth token
     */
    fun loginWithFacebook(userid: String, authToken: String, callback: ResponseCallback) {
        val data = FormData()

        data.put("userid", userid)
        data.put("authtoken", authToken)
        data.put("logintype", "facebook")

        post("v3/view/authenticate", data, handleSessionStorage(callback))
    }

    /**
     * Login using postalcode app_key
     *
     * @param postalcode input from postalcode login screen
     */
    fun loginWithGemeente(postalcode: String, callback: ResponseCallback) {
        val data = FormData()

        data.put("username", postalcode)
        data.put("logintype", "citizen")

        post("v3/view/authenticate", data, handleSessionStorage(callback))
    }

    /**
     * Login using a scanned QR code
     *
     * @param qrCode scanned qrCode
     */
    fun loginQr(qrCode: String, callback: ResponseCallback) {
        val data = FormData()

        data.put("qr", qrCode)
        data.put("logintype", "qr")

        post("v3/view/authenticate", data, handleSessionStorage(callback))
    }

    /**
     * Login using username/email en password
     *
     * @param username user name
     * @param password password
     * @param callback callback which will be called when the request is done
     */
    fun loginWithCredentials(username: String, password: String, callback: ResponseCallback, extraParams: FormData = FormData()) {
        val data = FormData()

        data.put("username", username)
        data.put("password", password)
        data.put("logintype", "user")
        data.putAll(extraParams)

        post("v3/view/authenticate", data, handleSessionStorage(callback))
    }


    /**
     * Login using current session.
     * @param parameters extra parameters sent with the authenticate request
     */
    fun loginWithCurrentSession(callback: ResponseCallback, parameters: FormData = FormData(), context: Context) {
        val environmentUrl = SessionManager.getInstance().getEnvironmentUrl()
        if (environmentUrl != null) {
            baseUrl = environmentUrl
        }

        val hasInternet = context.getInternetStatus()
        val current_auth = SessionManager.getInstance().getAuthenticate()

        // Offline: reuse the stored authenticate response
        if (!hasInternet.isConnected && current_auth != null) {
            AlmaLog.d("Turbo login")
            try {
                callback.success(current_auth)
            } catch (e: JSONException) {
                post("v3/view/authenticate", parameters, handleSessionStorage(callback))
            }
        } else {
            post("v3/view/authenticate", parameters, handleSessionStorage(callback))
        }
    }

    /**
     * Fetch information regarding almanac
     *
     * @param link almanac which should be fetched
     * @param arguments data to send to server
     * @param useContent use the preloaded link_content, otherwise first download from server
     * @param allowCacheVersion if try to return cache version
     * @param callback callback listener to send the data
     */
    operator fun get(link: Link, arguments: FormData, useContent: Boolean = false, allowCacheVersion: Boolean = true, callback: ResponseCallback) {
        val linkContent = link.linkContent
        if (useContent && linkContent != null) {
            callback.success(linkContent)
        } else {
            performRequest(Request.Method.GET, link.url, arguments, GetResponseCallback(callback, allowCacheVersion, link), "default", link = link)
        }
    }

    /**
     * Same as get, but returns the plain JSON as a string
     */
    @Throws(UnsupportedEncodingException::class)
    fun getplain(link: Link, arguments: FormData, callback: ResponseStringCallback) {
        val linkContent = link.linkContent
        if (linkContent != null) {
            callback.success(linkContent.toString())
        } else {
            arguments.putAll(defaultArguments())

            val url = baseUrl + link.url + "?" + queryStringFromHashmap(arguments)
            val req = StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
                callback.success(response)
            }, Response.ErrorListener { error ->
                callback.fail(error)
            })

            val app = AppController.instance
            if (app != null) {
                try {
                    if (!isCacheRequest) {
                        app.enqueueRequest<String>(req, "cache")
                    } else {
                        app.enqueueCacheRequest<String>(req, "cache")
                    }
                } catch (e: NullPointerException) {
                    AlmaLog.e(e)
                    callback.fail(Exception(Translations.app_error_no_connection))
                }
            } else {
                AlmaLog.e(Exception("AppController instance is not available anymore?"))
            }
        }
    }

    /**
     * Fetch information regarding almanac
     *
     * @param path almanac which should be fetched
     * @param arguments data to send to server
     * @param callback callback listener to send the data
     */
    operator fun get(path: String, arguments: FormData, callback: ResponseCallback) {
        performRequest(Request.Method.GET, path, arguments, callback, "default")
    }

    fun getNoStatus(path: String, arguments: FormData, callback: ResponseCallback) {
        performRequest(Request.Method.GET, path, arguments, callback, "default", false)
    }

    fun delete(path: Link, arguments: FormData, callback: ResponseCallback) {
        performRequest(Request.Method.DELETE, path.url, arguments, callback, "default", link = path)
    }

    /**
     * Makes a post request and stores the returned session
     */
    fun postWithSession(path: Link, arguments: FormData, callback: ResponseCallback) {
        performRequest(Request.Method.POST, path.url, arguments, handleSessionStorage(callback), "default", link = path)
    }

    fun post(path: Link, arguments: FormData, callback: ResponseCallback) {
        performRequest(Request.Method.POST, path.url, arguments, callback, "default", link = path)
    }

    fun post(path: String, arguments: FormData, callback: ResponseCallback) {
        performRequest(Request.Method.POST, path, arguments, callback, "default")
    }

    fun doFileUploadRequest(url: String, filename: String, file: File, callback: ResponseCallback, progress_call: (Long, Int) -> Unit) {
        val defaultRetryPolicy = DefaultRetryPolicy()

        val multipartRequest = VolleyFileSend(url, Response.ErrorListener { err -> callback.fail(err) },
                Response.Listener<String> { response ->
                    AlmaLog.d("the returned data $response ")
                    try {
                        val json = JSONObject(response)

                        callback.success(json)
                    } catch (e: Exception) {
                        callback.fail(e)
                    }
                }, file, file.length(), null, defaultArguments().toMap(), filename, UploadProgressListener(progress_call))


        multipartRequest.retryPolicy = defaultRetryPolicy
        multipartRequest.tag = "Postrequest"

        AppController.instance!!.enqueueRequest(multipartRequest)
    }

    /**
     * Perform the volley request
     *
     * @param method type of request
     * @param page path of the request
     * @param parameters required parameters to send to the client
     * @param callback callback listener to deliver JSON object
     * @param tag key to reference the request
     * @param link Optional parameter. If filled, its content is used as fallback when there is no connection
     */
    private fun performRequest(method: Int, page: String, parameters: FormData, callback: ResponseCallback, tag: String, runOnTheMainThread: Boolean = true, link: Link? = null) {
        try {
            var url: String
            var requestInfo: String
            parameters.putAll(defaultArguments())

            val params = JSONObject()

            if (method == Request.Method.POST) {
                url = baseUrl + page + "?" + queryStringFromHashmap(defaultArguments())

                for (item in parameters.toList()) {
                    params.put(item.name, item.value)
                }
                AlmaLog.d("REQUEST POST")

                requestInfo = "curl --data '$params' '$url' | jq ."
                val loggedParams = JSONObject(params.toString())
                if (loggedParams.has("password")) {
                    loggedParams.put("password", "***")
                }
                AlmaLog.d("curl --data '$loggedParams' '$url' | jq .")
            } else {
                url = baseUrl + page + "?" + queryStringFromHashmap(parameters)

                AlmaLog.d("REQUEST GET curl '$url' | jq .")
                requestInfo = url
            }

            if (AppController.is_test_app) {
                doAsync(task = PerformRequestTask(method, requestInfo, parameters, callback))
            }

            val client = this@RestClient
            val responseListener: (JSONObject) -> Unit = { response ->
                if (runOnTheMainThread) {
                    client.handleSuccess(response, callback)
                }
            }

            val errorListener: (VolleyError) -> Unit = { error ->
                if (error is NoConnectionError || error is NetworkError || error is TimeoutError || error is UnknownHostException) {
                    val default_error = Translations.app_error_no_connection

                    if (link != null && link.useContentAsLinkAndFirebase) {
                        FirebaseReceiver.fallbackPersistenceRequest(link, method, parameters)

                        val linkContent = link.linkContent
                        if (linkContent != null) {
                            callback.success(linkContent)
                        } else {
                            client.handleErrorMessage(callback, error, default_error)
                        }
                    } else {
                        client.handleErrorMessage(callback, error, default_error)
                    }
                } else if (error is ServerError) {
                    client.handleErrorMessage(callback, error, Translations.app_error_server)
                } else if (error is AuthFailureError) {
                    client.handleErrorMessage(callback, error, Translations.app_error_authenticate)
                } else if (error is JSONException) {
                    AlmaLog.client_error(error)

                    callback.fail(Exception("Data from server is invalid"))
                } else {
                    val err = Translations.unknown_error(2)
                    client.handleErrorMessage(callback, error, err)
                }
            }

            val req = CustomJsonObjectRequest(runOnTheMainThread, this@RestClient, callback,
                    method, url, params, responseListener, errorListener, priority)
            req.retryPolicy = DefaultRetryPolicy(connectionTimeout, connectionRetries, 1.0f)

            val app = AppController.instance
            if (app != null) {
                try {
                    if (!isCacheRequest) {
                        app.enqueueRequest<JSONObject>(req, tag)
                    } else {
                        app.enqueueCacheRequest<JSONObject>(req, "cache")
                    }
                } catch (e: NullPointerException) {
                    callback.fail(Exception(Translations.app_error_no_connection))
                }
            } else {
                AlmaLog.e(Exception("AppController instance is not available anymore?"))
            }


        } catch (e: UnsupportedEncodingException) {
            AlmaLog.e(e)
            callback.fail(e)
        }

    }

    /**
     * Helper method to handle the default success
     *
     * @param jsonResponse response delivered from volley request
     * @param callback callback listener, should deliver the content
     */
    internal fun handleSuccess(jsonResponse: JSONObject, callback: ResponseCallback) {
        try {

            when (jsonResponse.getInt("status")) {
                1 ->
                    /* success */
                    callback.success(jsonResponse)
                2, 3, 4 -> {
                    val msg = jsonResponse.optString("message", Translations.app_error_wrong_error_code)

                    callback.fail(StatusCodeException(msg))
                }
                else -> {
                    val msg = jsonResponse.optString("message", Translations.unknown_error(1))

                    callback.fail(UnknownStatusCodeException(msg))
                }
            }

        } catch (e: JSONException) {
            callback.fail(e)
            AlmaLog.e(e)
        }

    }

    /**
     * Helper method to handle the default error
     *
     * @param callback callback listener, should deliver the error
     * @param error error which volley threw
     */
    private fun handleErrorMessage(callback: RestClient.ResponseCallback, error: VolleyError, default_error_message: String) {
        if (error.networkResponse?.data != null) {
            try {
                val data = String(error.networkResponse.data, Charsets.UTF_8)
                val msg = JSONObject(data).optString("message", default_error_message)
                callback.fail(Exception(msg))
                AlmaLog.client_error(error)
            } catch (e: JSONException) {

                AlmaLog.d("Could not create JSON from the return data")
                AlmaLog.d("FAILED REQUEST DATA:")
                val failed_string = try {
                    String(error.networkResponse.data, Charsets.UTF_8)
                } catch (e: Exception) {

                    "Unknown data"
                }

                AlmaLog.d(failed_string)

                callback.fail(Exception("$default_error_message ${ErrorCodes(2)}"))
            }
        } else {
            callback.fail(Exception("$default_error_message ${ErrorCodes(1)}"))

            AlmaLog.d(error)
        }

    }

    interface ResponsePageCallback {
        fun success(response: Page)
        fun fail(error: Exception)
    }


    /**
     * Callback handler for JSON responses
     */
    interface ResponseCallback {
        /**
         *
         * @param response response from the server
         */
        fun success(response: JSONObject)

        /**
         *
         * @param error error which volley threw
         */
        fun fail(error: Exception)
    }

    /**
     * Callback handler for string responses
     */
    interface ResponseStringCallback {
        /**
         *
         * @param response response from the server
         */
        fun success(response: String)

        /**
         *
         * @param error error which volley threw
         */
        fun fail(error: Exception)
    }

    @Suppress("unused")
    open class StatusCodeException(error: String) : Exception(error)

    class UnknownStatusCodeException(error: String) : StatusCodeException(error)

    companion object {
        private var default_connection: RestClient? = null
        private var background_connection: RestClient? = null
        private var reliable_connection: RestClient? = null

        /**
         * Singleton instance to always have the same object
         */
        val defaultConnection: RestClient
            get() {
                if (default_connection == null) {
                    default_connection = RestClient()

                    default_connection?.apply {
                        connectionTimeout = 20000
                        name = "default"
                        connectionRetries = 2
                        priority = Request.Priority.NORMAL
                    }
                }

                return default_connection!!
            }

        val backgroundConnection: RestClient
            get() {
                if (background_connection == null) {
                    background_connection = RestClient()

                    background_connection?.apply {
                        connectionTimeout = 20000
                        connectionRetries = 1
                        name = "background"
                        isCacheRequest = true
                        priority = Request.Priority.LOW
                    }
                }

                return background_connection!!
            }

        val reliableConnection: RestClient
            get() {
                if (reliable_connection == null) {
                    reliable_connection = RestClient()

                    reliable_connection?.apply {
                        connectionTimeout = 30000
                        name = "reliable"
                        connectionRetries = 5
                        priority = Request.Priority.NORMAL
                    }
                }

                return reliable_connection!!
            }

        var baseUrl: String? = null
            set(value) {
                field = value

                Sentry.getContext().addTag("url", value)
                Sentry.getContext().addTag("is_test", AppController.is_test_app.toTrueOrFalseString())
            }


        var containerUrl: String? = null

        /**
         * Value to send as usertype
         */
        var userType = "client"

        var uniqueID: String = ""

        /**
         * Statup request
         */
        fun statupRequest(baseUrl: String? = null, result: (StartupResponse?) -> Unit = {}) {
            val url = (baseUrl ?: RestClient.baseUrl) + "/v3/view/startup/"

            var stickyversion = EventBus.getDefault().getStickyEvent(StartupResponse::class.java)

            if (stickyversion == null) {
                EventBus.getDefault().postSticky(StartupResponse(false, true, "Qr Login", "Scan the QR you have received by e-mail or on your badge to login", false, false))
            }

            var url_request = url + "?" + queryStringFromHashmap(defaultArguments())

            AlmaLog.d("Request startup url $url_request")

            val request = JsonObjectRequest(Request.Method.GET, url_request, JSONObject(), Response.Listener<JSONObject> { json ->

                val auto_login_as_guest = json.optBoolean("auto_login_as_guest")
                val registration_available = json.optBoolean("registration_available")
                val show_qr = json.optBoolean("show_qr")
                val auto_open_qr = json.optBoolean("auto_open_qr")
                val background_color: AppColor? = json.optColor("qr_gradient")

                val qr_fast_login = json.getStringWithDefault("qr_fast_login", "Qr login")
                val qr_login_text = json.getStringWithDefault("qr_login_text", "Scan the QR you have received by e-mail or on your badge to login")

                val response = StartupResponse(auto_login_as_guest, registration_available, qr_fast_login, qr_login_text, auto_open_qr, show_qr, background_color)
                if (stickyversion != response) {
                    EventBus.getDefault().postSticky(response)
                }

                result(response)


            }, Response.ErrorListener {
                AlmaLog.client_error(it)
                result(null)
            })

            AppController.instance?.enqueueRequest<JSONObject>(request, "fast")
        }

        /**
         * GCM store request
         */
        @Throws(UnsupportedEncodingException::class)
        fun containerGCMRequest(baseUrl: String? = null, arguments: FormData, result: (Try<JSONObject>) -> Unit = {}) {
            val url = (baseUrl ?: RestClient.baseUrl) + "GCM_STORE/"

            var stickyversion = EventBus.getDefault().getStickyEvent(StartupResponse::class.java)

            if (stickyversion == null) {
                EventBus.getDefault().postSticky(StartupResponse(false, true, "Qr Login", "Scan the QR you have received by e-mail or on your badge to login", false, false))
            }

            var url_request = url + "?" + queryStringFromHashmap(arguments)

            AlmaLog.d("FCM send token $url_request")

            val request = JsonObjectRequest(Request.Method.GET, url_request, JSONObject(), Response.Listener<JSONObject> { json ->
                result(Try.Success(json))

            }, Response.ErrorListener {
                result(Try.Fail(it))

            })

            AppController.instance?.enqueueRequest<JSONObject>(request, "fast")
        }

        data class StartupResponse(val autoLoginAsGuest: Boolean, val registrationAvailable: Boolean, val qrFastLoginText: String, val qrLoginText: String, val autoOpenQr: Boolean, val showQr: Boolean, val topbarColor: AppColor? = null)

        /**
         * Default parameters which every request should have
         *
         * @return FormData with parameters
         */
        fun defaultArguments(): FormData {
            val datas = FormData()

            datas.put("version", "android-" + "9.9.40".split(".").subList(0, 3).joinToString("."))
            datas.put("os-version", Build.VERSION.RELEASE)
            datas.put("lang", Locale.getDefault().toString())
            datas.put("usertype", userType)
            datas.put("uuid", uniqueID)
            datas.put("h", if (AppController.is24HourFormat) "24" else "12")
            datas.put("timezone", TimeZone.getDefault().id)
            datas.putAll(SessionManager.getInstance().getFormDataParams())

            return datas
        }

        /**
         * Create UTF-8 querystring by using the hashmap keys and values
         *
         * @param params hashmap which should be converted
         * @return converted hashmap keys and values to a query string
         */
        @Throws(UnsupportedEncodingException::class)
        fun queryStringFromHashmap(params: FormData): String {
            val encodedParams = StringBuilder()
            for (param in params.toList()) {
                val name = param.name
                val value = URLEncoder.encode(param.value, Charset.forName("UTF-8").name())

                if (encodedParams.isNotEmpty()) {
                    encodedParams.append("&")
                }
                encodedParams.append(name)
                encodedParams.append("=")
                encodedParams.append(value)
            }
            return encodedParams.toString()
        }
    }
}
