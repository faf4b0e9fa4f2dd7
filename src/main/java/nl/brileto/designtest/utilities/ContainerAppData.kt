/*
 * Loads the list of container environments and search matches from the api, turning each JSON
 * result into an App, and opens a chosen App by fetching its startup environment and routing to a
 * login path. Every request reports back asynchronously through the Result callback, by success or
 * fail. getInstance hands out a fresh object on each call, so no parsed state is kept between
 * requests. openApp lives in the companion and needs only an Activity and an App.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import java.io.Serializable
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EventInsightContainerButtonsActivity
import nl.brileto.designtest.activities.EventInsightiLoginFormActivity
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.support.FormData
import org.json.JSONObject

/**
 * Sits between the callers and the api. This handles converting the json from the
 * api to a [App] object
 */

class ContainerAppData private constructor() {

    /**
     * Callback contract: a request reports its parsed result through success or its error through
     * fail.
     */
    interface Result<T> {
        fun success(done:T)
        fun fail(error: Throwable)
    }

    /**
     * Each result becomes an App entry, and the optional user object supplies the name and image,
     * both falling back to empty strings when user is absent.
     */
    fun getFavourites(callback: Result<FavouriteRequest>) {
        val data = FormData()
        RestClient.reliableConnection.getNoStatus("v3/view/environments", data, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                if(response.has("results")) {
                    val favouriteApps: MutableList<App> = mutableListOf()
                    val favouritesJson = response.getJSONObjectArray("results")
                    favouritesJson.forEach {
                        // getInt and getString throw when a key is missing or has the wrong type,
                        // so each result must carry id, title, environment_url, subtitle and
                        // image.
                        val uniqueName:Int = it.getInt("id")
                        val name: String = it.getString("title")
                        val environmentUrl:String = it.getString("environment_url")
                        val keyword: String = it.getString("subtitle")
                        // org.json optString returns an empty string, not null, for a missing key,
                        // so a missing token arrives as "" and openApp later treats it as blank.
                        val token: String? = it.optString("token")
                        val icon: String = it.getString("image")
                        val startScreenImage: String = it.optString("start_screen_image") ?: ""
                        favouriteApps.add(App(uniqueName, icon, environmentUrl, name, token, keyword, startScreenImage))
                    }
                    val user = response.optJSONObject("user")

                    // If user exists but lacks full_name or image, getString throws rather than
                    // falling back to an empty string.
                    val fullName = user?.getString("full_name") ?: ""
                    val image = user?.getString("image") ?: ""
                    callback.success(FavouriteRequest(favouriteApps, fullName, image))
                } else {
                    // A body without results counts as a failure, even though the request itself
                    // succeeded.
                    callback.fail(Exception("Invalid response"))
                }
            }

            override fun fail(error: Exception) {
                // A status code failure drops the stored container session before the error is
                // passed on, while other errors leave the session untouched.
                if(error is RestClient.StatusCodeException) {
                    SessionManager.getInstance().forgetContainerSessionInstance()
                }
                callback.fail(error)
            }
        })
    }

    /**
     * Sends the text as the q parameter and parses matches the same way as favourites, but without
     * any user data.
     */
    fun getSearchResult(query: String, callback: Result<List<App>>) {
        val data = FormData()
        data.put("q", query)
        RestClient.reliableConnection.getNoStatus("v3/view/environments/search", data, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                if(response.has("results")) {
                    val searchResultApps: MutableList<App> = mutableListOf()
                    val searchResults = response.getJSONObjectArray("results")
                    searchResults.forEach {
                        val uniqueName:Int = it.getInt("id")
                        val name: String = it.getString("title")
                        val environmentUrl:String = it.getString("environment_url")
                        val keyword: String = it.getString("subtitle")
                        val icon: String = it.getString("image")
                        val token: String = it.optString("token")
                        val startScreenImage: String = it.optString("start_screen_image") ?: ""

                        searchResultApps.add(App(uniqueName, icon, environmentUrl, name, token, keyword, startScreenImage))
                    }
                    callback.success(searchResultApps)
                } else {
                    callback.fail(Exception("Invalid response"))
                }
            }

            override fun fail(error: Exception) {
                callback.fail(error)
            }
        })
    }

    data class FavouriteRequest(
        val apps: List<App>,
        val name: String,
        val image: String
    )

    data class App(
        val uniqueName: Int,
        val icon: String,
        val environmentUrl: String,
        val name: String,
        val token: String?,
        val subtitle: String,
        val startScreenImage: String
    ): Serializable


    /**
     * When accessing a container the app is fetched and we wait for it to get the information provided from
     * the backend. From there the right login action is initiated based on the backend data.
     */
    companion object {
        /**
         * Builds a new ContainerAppData on every call.
         */
        fun getInstance(): ContainerAppData {
            return ContainerAppData()
        }

        /**
         * Asks the environment's startup endpoint for its settings, then takes one route: a stored
         * token logs in with that session, otherwise a guest-only environment logs in as guest,
         * otherwise the user goes to a registration-choice screen or straight to the login form,
         * with the App passed along as the serializable app extra.
         */
        fun openApp(activity: Activity, app: App) {
            val loaderDialog = ProgressDialog(activity)
            loaderDialog.setTitle("Loading: ${app.name}")
            try {
                RestClient.statupRequest(app.environmentUrl) { environment ->

                    if (environment != null) {

                        // Switched to the selected environment before any of the login routes
                        // below start.
                        RestClient.baseUrl = app.environmentUrl
                        if (!app.token.isNullOrBlank()) {
                            // A non-blank token takes priority over the guest and registration
                            // settings.
                            SessionManager.getInstance().updateSession(app.token)
                            LoginFunctions.performLoginWithSessionToken(activity)
                        } else if (environment.autoLoginAsGuest) {
                            //auto log as guest
                            LoginFunctions.loginGuestOnlyApp(activity)
                        } else {
                            if (environment.registrationAvailable) {
                                //Show registration button
                                val intent =
                                    Intent(activity, EventInsightContainerButtonsActivity::class.java)
                                intent.putExtra("app", app)
                                activity.startActivity(intent)
                            } else {
                                //Just show login form
                                val intent = Intent(activity, EventInsightiLoginFormActivity::class.java)
                                intent.putExtra("app", app)
                                activity.startActivity(intent)
                            }
                        }

                    } else {
                        // A null environment only logs the error, and no screen is opened.
                        AlmaLog.e(Exception("Did not get environment data back"))
                    }

                    // Dismissed after either outcome inside the callback.
                    loaderDialog.dismiss()
                }
            } catch( e: Exception) {
                // Covers an exception thrown by the startup call itself, so the dialog is
                // dismissed on that path too.
                loaderDialog.dismiss()
            }

        }



    }

}
