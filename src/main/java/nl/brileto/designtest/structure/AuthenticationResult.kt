package nl.brileto.designtest.structure

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getTruthy
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.datastructures.TabDescription
import org.json.JSONObject

/**
 * The whole answer of an authenticate request: the style, the tabs, the first page and the drawer.
 */
class AuthenticationResult(json: JSONObject, parent: Node?) : Node(json, parent) {
    var tabs: List<TabDescription> = json.getJSONObjectArray("tabs").map { TabDescription(it) }
    val page: Page = Page.findPageObjectInJson(json, this) ?: Page(JSONObject(), this)
    val navigation: Page? = json.optJSONObject("navigation")?.let { Page(it, this) }

    /** Opened once by the first tab */
    var open_page: Link? = json.optLink("open_page").takeIf { it.isDefined() }
    val onShake: Link = json.optLink("on_shake")

    val offlineUrl: String? = json.getStringWithDefault("offline_url", "").ifBlank { null }
    val offlineImageUrl: String? = json.getStringWithDefault("offline_image_url", "").ifBlank { null }

    /** Shows the drawer menu outside EventInsight builds */
    val topLeftMenu: Boolean = json.getTruthy("top_left_menu", false)

    init {
        // The server's texts for the app's string resources, by resource name
        json.optJSONObject("translations")?.let { t -> Translations.customTranslations = t.keys().asSequence().associateWith { t.getString(it) } }
    }
}
