/*
 * Shows a debug dialog on the login screen where the backend URL, login screen type, user type,
 * username, password and session token can be edited, saved and applied. The dialog reads and
 * writes a single Preset, kept as JSON in shared preferences and round-tripped through
 * Preset.toJSON and Preset.fromJSON. Presets can also be picked from a list that is fetched over
 * the network and parsed with the same fromJSON. On Ok, the edited fields are copied into the
 * current Preset, saved, and passed to loginWithPreset. loginWithPreset sets the global
 * RestClient, AppController and SessionManager values and puts autologin extras on the activity's
 * intent before asking the activity to show the chosen login fragment.
 */
package nl.brileto.designtest.utilities

import android.app.AlertDialog
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import com.android.volley.Response
import nl.brileto.designtest.AppController
import nl.brileto.designtest.DeviceID
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.makeClearable
import nl.brileto.designtest.extensions.toList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.view.View
import java.util.concurrent.atomic.AtomicReference

class ConfigOverrideLogin(val activity: LoginActivity) {
    /**
     * Starts from an empty JSON object, so each field takes the default passed to
     * getStringWithDefault: empty strings and, through "default", the NORMAL screen. It is
     * replaced by the stored preset when one loads, and by the edited fields on Ok.
     */
    private var currentPreset = Preset.fromJSON(JSONObject())

    /**
     * loginWithPreset puts "debug_autologin" on this same intent, so once a preset has started an
     * autologin the popup is not offered again for that intent.
     */
    fun popupEnabled(): Boolean = activity.getString(R.string.show_url_popup) == "true" && !activity.intent.hasExtra("debug_autologin")

    /**
     * Shows the debug config dialog; Ok saves the preset and logs in with it
     */
    fun showPopup() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Debug: 9.9.40")
        // The dialog's views are looked up in this layout, which is handed to setFromPreset,
        // updatePresetFromfields and openPresets.
        val layout = activity.inflate(R.layout.configoverride)

        // Setup the fragment types
        run {
            // The adapter lists enum names in values() order, so a spinner position equals the
            // enum ordinal; updatePresetFromfields and setFromPreset both depend on this.
            val loginTypesAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, loginTypes)
            loginTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            layout.findViewById<AppCompatSpinner>(R.id.config_login_page).adapter = loginTypesAdapter
            layout.findViewById<AppCompatSpinner>(R.id.config_login_page).setPadding(20, 20, 20, 20)
        }

        // Setup classi types
        run {
            // Positions here index classiTypes directly when the fields are read back.
            val classiTypesAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, classiTypes)
            classiTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            layout.findViewById<AppCompatSpinner>(R.id.config_classi_type).adapter = classiTypesAdapter
            layout.findViewById<AppCompatSpinner>(R.id.config_classi_type).setPadding(20, 20, 20, 20)
        }


        layout.findViewById<AppCompatEditText>(R.id.config_username).makeClearable()
        layout.findViewById<AppCompatEditText>(R.id.config_password).makeClearable()
        layout.findViewById<AppCompatEditText>(R.id.config_token).makeClearable()

        // When nothing is stored or the JSON cannot be parsed, the fields stay empty and
        // currentPreset keeps its defaults.
        loadPreset(activity)?.let {
            this.currentPreset = it
            setFromPreset(layout, it)
        }


        builder.setView(layout)

        // Override the button later; We use this to forget the token later
        builder.setNeutralButton("Forget session") { _, _ -> }

        // The preset list fills the fields and saves the chosen entry, but currentPreset changes
        // only when Ok is pressed.
        layout.findViewById<Button>(R.id.config_presets).setOnClickListener {
            openPresets(layout, this.currentPreset.save_name, activity)
        }

        // The steps run in order: read the fields, drop the session if anything changed, persist,
        // then log in with the new values.
        builder.setPositiveButton("Ok") { dialog, _ ->
            val oldpreset = this.currentPreset
            this.currentPreset = updatePresetFromfields(layout, oldpreset)
            // Data class equality compares all eight fields, so editing only the password still
            // counts as a change and forgets the session.
            if (oldpreset != this.currentPreset) {
                SessionManager.getInstance().forgetSession()
            }
            savePreset(this.currentPreset, activity)
            loginWithPreset(activity, this.currentPreset)
            dialog.dismiss()
        }

        // Like Ok, this builder button also closes the dialog after starting the scanner.
        builder.setNegativeButton("QR") { _, _ ->
            EIQRScanner.startQRScanner(activity, EIQRScanner.QR_BROADCAST_SCAN_CODE)
        }


        // getButton only returns a button after show, so the neutral listener must be replaced
        // after this call; a listener set this way does not close the dialog.
        val builderAlertDialog = builder.show()

        // Back presses and outside taps are ignored, so the dialog can be closed only through its
        // buttons.
        builderAlertDialog.setCancelable(false)
        builderAlertDialog.setCanceledOnTouchOutside(false)

        // Forgets the session but keeps the dialog open, so the user can go on editing.
        builderAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            SessionManager.getInstance().forgetSession()
        }
    }


    /**
     * save_name and debug_mode are read from JSON and written back, but the dialog has no field
     * that edits them.
     */
    data class Preset(val save_name: String, val base_url: String, val login_screen: LoginActivity.FragmentTypes, val usertype: String, val debug_mode: String, val username: String, val token: String, val password: String) {
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("save_name", save_name)
            jsonObject.put("base_url", base_url)
            jsonObject.put("usertype", usertype)
            jsonObject.put("debug_mode", debug_mode)
            jsonObject.put("username", username)
            // The token is stored under the key "session", and fromJSON reads it back from that
            // same key.
            jsonObject.put("session", token)
            jsonObject.put("password", password)

            // Each of the six screens maps to a name that textToFragment maps back to the same
            // value, so a save followed by a load keeps login_screen unchanged.
            jsonObject.put("login_screen", when (login_screen) {
                LoginActivity.FragmentTypes.NORMAL -> "default"
                LoginActivity.FragmentTypes.GUEST -> "guest"
                LoginActivity.FragmentTypes.CLASSI -> "facebook"
                LoginActivity.FragmentTypes.MUNICIPALITY -> "gemeente"
                LoginActivity.FragmentTypes.EICONTAINER -> "container"
                LoginActivity.FragmentTypes.EVENTINSIGHT -> "eventinsight"
            })
            return jsonObject
        }

        companion object {
            /**
             * toJSON never writes "hide_login_screen", so only JSON from elsewhere, such as the
             * fetched preset list, can force the guest screen this way; when it is set,
             * login_screen is ignored.
             */
            fun fromJSON(jsonObject: JSONObject): Preset {
                // A hidden login screen means the guest screen
                val fragment = if (jsonObject.getStringWithDefault("hide_login_screen", "") == "true") {
                    LoginActivity.FragmentTypes.GUEST
                } else {
                    textToFragment(jsonObject.getStringWithDefault("login_screen", "default"))
                }
                return Preset(jsonObject.getStringWithDefault("save_name", ""),
                        jsonObject.getStringWithDefault("base_url", ""),
                        fragment,
                        jsonObject.getStringWithDefault("usertype", ""),
                        jsonObject.getStringWithDefault("debug_mode", ""),
                        jsonObject.getStringWithDefault("username", ""),
                        jsonObject.getStringWithDefault("session", ""),
                        jsonObject.getStringWithDefault("password", ""))
            }

            /**
             * "default", and any unknown or empty text, falls through to NORMAL.
             */
            fun textToFragment(textFragmentName: String): LoginActivity.FragmentTypes {
                return when (textFragmentName) {
                    "container" -> LoginActivity.FragmentTypes.EICONTAINER
                    "guest" -> LoginActivity.FragmentTypes.GUEST
                    "facebook" -> LoginActivity.FragmentTypes.CLASSI
                    "eventinsight" -> LoginActivity.FragmentTypes.EVENTINSIGHT
                    "gemeente" -> LoginActivity.FragmentTypes.MUNICIPALITY
                    else -> /* Including default */ LoginActivity.FragmentTypes.NORMAL
                }
            }
        }
    }

    companion object {
        /**
         * These are enum names in declaration order, for example index 0 is the first
         * FragmentTypes value.
         */
        val loginTypes = LoginActivity.FragmentTypes.values().map(LoginActivity.FragmentTypes::name)
        /**
         * The first entry, "trainer", is also the fallback when the spinner has no selection.
         */
        val classiTypes = listOf("trainer", "client")

        /**
         * Sets process-wide client state from the preset, then passes the changed intent to the
         * activity so it can choose and prefill the login fragment.
         */
        fun loginWithPreset(activity: LoginActivity, preset: Preset) {
            // The same trimmed URL is used for both the base URL and the container URL.
            RestClient.baseUrl = preset.base_url.trim()
            RestClient.containerUrl = preset.base_url.trim()
            AppController.unique_tag = DeviceID.uniqueID(activity)
            RestClient.userType = preset.usertype
            AppController.is_eventinsight = preset.login_screen == LoginActivity.FragmentTypes.EVENTINSIGHT

            // The token is stored before hasToken is checked below, so a preset that has a token
            // never sets the autologin extras.
            if (preset.token.isNotBlank()) {
                SessionManager.getInstance().updateSession(preset.token.trim())
            }

            // This is the activity's own intent, so the extras stay on it after this call returns,
            // which is why popupEnabled sees "debug_autologin".
            val intent = activity.intent
            if (preset.username.isNotBlank()) {
                intent.putExtra("debug_user", preset.username.trim())
                activity.getSharedPreferences("UsernameStorage", Context.MODE_PRIVATE).edit().putString("username", preset.username).apply()
            }

            // A password triggers user autologin. Without one, only the guest screen triggers
            // autologin; the other screens just open, prefilled with any username.
            if (!SessionManager.getInstance().hasToken()) {
                if (preset.password.isNotBlank()) {
                    intent.putExtra("debug_pass", preset.password.trim())
                    intent.putExtra("debug_autologin", "user")
                } else if (preset.login_screen == LoginActivity.FragmentTypes.GUEST) {
                    intent.putExtra("debug_autologin", "guest")
                }
            }

            activity.applyLoginFragment(preset.login_screen, intent)
        }

        /**
         * Fetches the preset list as a JSON array and shows it as a single-choice dialog; nothing
         * is shown until the response arrives.
         */
        private fun openPresets(layout: View, currentName: String, activity: Activity) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Select a preset")

            // Have to make this final so we can refer it in onclick
            val dialog = AtomicReference<AlertDialog?>(null)
            // This message is shown even when the request below is never enqueued.
            Toast.makeText(activity, "Loading entries from the checksystem", Toast.LENGTH_SHORT).show()
            val stringReq = PresetsStringRequest("https://dev.example/checksystem/ios-qr-api", Response.Listener<String> { response ->
                AlmaLog.d("respo")

                // parse entries
                val entries: List<Preset> = try {
                    // A single malformed entry throws here and cancels the whole list.
                    JSONArray(response).toList().map { Preset.fromJSON(it) }
                } catch (e: JSONException) {
                    Toast.makeText(activity, e.message ?: "Unknown error", Toast.LENGTH_SHORT).show()
                    // Leaves only the listener, so no list dialog is shown.
                    return@Listener
                }
                val titles: List<String> = entries.map { it.save_name }

                // Gives -1 when no entry has the current name, and the list then opens with no
                // item checked.
                val currentIndex = entries.indexOfFirst { it.save_name == currentName }

                // The dialog is shown after this, so the click listener reaches it through the
                // AtomicReference and not through a local value.
                builder.setSingleChoiceItems(titles.toTypedArray(), currentIndex,
                        DialogInterface.OnClickListener { innerDialog, which ->
                            setFromPreset(layout, entries[which])
                            // The picked entry is saved at once, so loadPreset returns it even if
                            // the main dialog is never confirmed.
                            savePreset(entries[which], activity)
                            dialog.get()?.dismiss()
                        })

                // Fills the reference that the click listener reads when an entry is picked.
                dialog.set(builder.show())
            }, Response.ErrorListener { error ->
                AlmaLog.d("error")
                Toast.makeText(activity, error.message
                        ?: "Unknown errror", Toast.LENGTH_SHORT).show()
            })
            // Without an AppController instance no request is made and no list appears.
            if (AppController.instance != null) {
                try {
                    AppController.instance!!.enqueueRequest(stringReq)
                } catch (e: NullPointerException) {
                    AlmaLog.e(e)
                }
            }
        }

        /**
         * Builds a new Preset from the dialog fields. save_name and debug_mode are carried over
         * unchanged from item.
         */
        private fun updatePresetFromfields(layout: View, item: Preset): Preset {
            val login = layout.findViewById<AppCompatSpinner>(R.id.config_login_page).selectedItemPosition.let {
                if (it != AppCompatSpinner.INVALID_POSITION) {
                    // The position is used as an ordinal; this holds because loginTypes lists
                    // values() in the same order.
                    LoginActivity.FragmentTypes.values()[it]
                } else {
                    LoginActivity.FragmentTypes.NORMAL // This is not really an option
                }
            }

            val classiType = layout.findViewById<AppCompatSpinner>(R.id.config_classi_type).selectedItemPosition.let {
                if (it != AppCompatSpinner.INVALID_POSITION) {
                    classiTypes[it]
                } else {
                    "trainer"
                }
            }

            // The text is copied untrimmed; loginWithPreset trims the URL, token, username and
            // password where it uses them.
            return item.copy(base_url = layout.findViewById<AppCompatEditText>(R.id.config_url_edit).text.toString(),
                    login_screen = login,
                    usertype = classiType,
                    username = layout.findViewById<AppCompatEditText>(R.id.config_username).text.toString(),
                    password = layout.findViewById<AppCompatEditText>(R.id.config_password).text.toString(),
                    token = layout.findViewById<AppCompatEditText>(R.id.config_token).text.toString())
        }

        /**
         * Writes a preset into the dialog fields. It does not change currentPreset.
         */
        private fun setFromPreset(layout: View, item: Preset) {
            layout.findViewById<AppCompatEditText>(R.id.config_url_edit).setText(item.base_url)
            layout.findViewById<AppCompatEditText>(R.id.config_username).setText(item.username)
            layout.findViewById<AppCompatEditText>(R.id.config_password).setText(item.password)
            layout.findViewById<AppCompatEditText>(R.id.config_token).setText(item.token)
            // Matching by name gives the enum ordinal, which is also the spinner position.
            LoginActivity.FragmentTypes.values().indexOfFirst { it.name == item.login_screen.name }.let {
                layout.findViewById<AppCompatSpinner>(R.id.config_login_page).setSelection(it)
            }

            // Merely loading a non-container preset into the fields already drops the container
            // session, before Ok is pressed.
            if (item.login_screen != LoginActivity.FragmentTypes.EICONTAINER) {
                // When you are going to another login screen, there is no point to keep an old container session
                SessionManager.getInstance().forgetOnlyContainer()
            }

            // indexOf gives -1 for a user type that is not in classiTypes.
            layout.findViewById<AppCompatSpinner>(R.id.config_classi_type).setSelection(classiTypes.indexOf(item.usertype))
        }


        /**
         * Only one preset is stored; each save replaces the previous one under the same key.
         */
        fun savePreset(item: Preset, activity: Activity) {
            activity.getSharedPreferences("DesigntestUrlStorage", Context.MODE_PRIVATE).edit().putString("configoverride", item.toJSON().toString()).apply()
        }

        /**
         * Returns null when no preset is stored, when it is blank, or when it fails to parse, and
         * shows a toast only in the parse case.
         */
        fun loadPreset(activity: Activity): Preset? {
            val existingJson = activity.getSharedPreferences("DesigntestUrlStorage", Context.MODE_PRIVATE).getString("configoverride", "")

            // A missing key yields the "" default and is treated the same as a blank value.
            if (existingJson == null || existingJson.isBlank()) {
                return null
            }

            // Only the outer JSON object can fail here; fields missing from it fall back to the
            // defaults in fromJSON.
            try {
                return Preset.fromJSON(JSONObject(existingJson))
            } catch (e: JSONException) {
                Toast.makeText(activity, "Unable to parse the config json!", Toast.LENGTH_SHORT).show()
                return null
            }
        }
    }
}
