/*
 * Describes one menu entry and builds it from a JSON object.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

data class MenuIcon(val icon: String, val title: String, val link: Link, val floating_android: Boolean = false) {
    companion object {
        /**
         * getString throws JSONException if icon or title is missing; link is read through
         * optLink, and floating_android falls back to false.
         */
        fun createFromJson(json: JSONObject): MenuIcon {
            return MenuIcon(icon = json.getString("icon"), link = json.optLink("link"),
                    title = json.getString("title"), floating_android = json.optBoolean("floating_android", false))
        }
    }
}
