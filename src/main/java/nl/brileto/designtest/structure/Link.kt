/*
 * Turns a JSON link description into a Link object. Property initializers read optional keys with
 * defaults, and the init block expands a leading "#" to "intern-link:" before setTypeWithUrl
 * splits the url string into a scheme, a target and query parameters, and maps the scheme to a
 * Types value. Nested links (submit, image upload, payment stages, items) are built through the
 * companion's apply, whose getLinkClass picks a subclass by scheme, so nested links are parsed
 * together with their parent. Callers then ask a link whether it is defined and whether the
 * keyboard or bottom sheet should close, and can hand its queued next link in a sequence to
 * ActionHandler. Initializers and init blocks run in declaration order, so fields declared above
 * the init block already hold values when setTypeWithUrl overwrites them.
 */
package nl.brileto.designtest.structure

import android.app.Activity
import android.graphics.Color
import com.facebook.internal.Utility
import java.util.regex.Matcher
import java.util.regex.Pattern
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.MenuIcon
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.actions.ChooseTagsAction
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputSelectOptionParticle
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getOptionalBoolean
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optNullableLink
import nl.brileto.designtest.link.ExternChatGroupLink
import nl.brileto.designtest.link.ExternChatLink
import nl.brileto.designtest.link.ExternChatOverviewLink
import nl.brileto.designtest.link.InternConfirmLink
import nl.brileto.designtest.link.InternFeedback
import nl.brileto.designtest.link.InternInlineSubmit
import nl.brileto.designtest.link.InternLoginQrCode
import nl.brileto.designtest.link.InternQrPopup
import nl.brileto.designtest.link.SelfContainedLinkInterface
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONException
import org.json.JSONObject

/**
 * Open so that getLinkClass can return scheme-specific subclasses; the json argument is read only
 * during construction and is not stored.
 */
open class Link(json: JSONObject) {
    /**
     * Target part of the url after the scheme and before any query, e.g. "v3/view/page" for
     * "intern-link:v3/view/page?id=5"; set by setTypeWithUrl.
     */
    var url: String = ""

    /**
     * Null when the key is absent; a present but non-string value is read through getString and
     * converted by JSONObject.
     */
    var identifier: String? = if (json.has("identifier")) json.getString("identifier") else null
    /**
     * Prefers the identifier's hash, so two links with the same identifier but different urls hash
     * alike; without an identifier the full url decides.
     */
    val hash: Int
        get() = identifier?.hashCode() ?: full_url.hashCode()

    var message: String = json.getStringWithDefault("message", "")


    //The text sometimes shown at an url fallbackLink
    var close_text: String = json.getStringWithDefault("close_text", "")

    /**
     * The whole url as passed to setTypeWithUrl, including scheme and query, e.g.
     * "intern-link:v3/view/page?id=5"; it stays empty when the url did not match the pattern.
     */
    var full_url: String = ""

    var closeAfterClick: Boolean = json.optBoolean("close_after_click", false)

    //Type of link (UnknownLink is default)
    var type: Types = Types.UnknownLink

    //Transition to animate when transitioning via this link
    var transition: String = json.getStringWithDefault("transition", "")

    //Text associated with link
    var text: String = json.getStringWithDefault("text", "")

    //Text of the current value of this link if there is a widget
    var currentValue: String = json.getStringWithDefault("current_value", "")

    // Title at the top of a popup if this link is really a popup.
    var title = json.getStringWithDefault("title", "")

    //Should the link be refreshed
    var force_refresh: Boolean = json.optBoolean("force_refresh", false)

    //Is the link to be preloaded
    var preloading: Boolean = json.optBoolean("preloading", false)

    //Time of when the link is last preloaded
    var last_preload_time: Int = 0

    //An Alma link can contain the entire content of that link to avoid having to load that content every time the
    //link is clicked. It can also contain content for a site in the case that the firebase messenger has failed.
    var linkContent: JSONObject? =
        if (json.has("content") && !json.isNull("content")) json.getJSONObject("content") else null

    //Should the link have it's linkcontent be used if download is not possible?
    var useContentAsLinkAndFirebase: Boolean = json.optBoolean("use_content_as_fallback_and_firebase", false)


    /**
     * Each object in the "tags" array becomes a ChooseTagsAction.Tag, in array order.
     */
    val tags = json.getJSONObjectArray("tags").map {
        ChooseTagsAction.Tag.fromJSON(it)
    }

    //Button appearing in top right of an page
    val saveButton: MenuIcon? = json.optJSONObject("save_button")?.let { MenuIcon.createFromJson(it) }

    /**
     * optString yields an empty string when the key is absent, so these submit names and values
     * are never null.
     */
    val messageSubmitName: String = json.optString("message_submit_name")
    val messageCurrentValue: String = json.optString("message_current_value")

    val imageSubmitName: String = json.optString("image_submit_name")
    val imageCurrentValue: String = json.optString("image_current_value")
    val imageUploadLink: Link? = json.optNullableLink("image_upload_link")
    /**
     * Nullable so that an absent key can be told apart from an explicit false.
     */
    val imageAutoOpen: Boolean? = json.getOptionalBoolean("image_auto_open")

    val sendAsSubmitName: String = json.optString("send_as_submit_name")
    val sendAsCurrentValue: String = json.optString("send_as_current_value")
    val sendAsLabel: String = json.optString("send_as_label")
    /**
     * Each object in "send_as_options" becomes one select option, keeping array order.
     */
    val sendAsOptions = json.getJSONObjectArray("send_as_options").map {
        DataStructureEiInputSelectOptionParticle(it)
    }

    val save_button: MenuIcon? = json.optJSONObject("save_button")?.let { MenuIcon.createFromJson(it) }

    /**
     * Extra link submitted when this link is submitted.
     */
    val submitLink: Link? = json.optNullableLink("submit_link")

    /** Internal link to something that will run after the fragment closes. */
    var runAfterFragmentClose: Link? = null

    //Links for the stages and outcomes of an adyen payment
    val adyen_setup_link: Link? = json.optJSONObject("setup_link")?.let { apply(it) }
    /**
     * Each payment-stage link is null when its key is absent; otherwise it is built through the
     * companion apply, so its own url scheme can select a subclass.
     */
    val adyen_verify_link: Link? = json.optJSONObject("verify_link")?.let { apply(it) }
    val adyen_received_link: Link? = json.optJSONObject("received_link")?.let { apply(it) }
    val adyen_authorised_link: Link? = json.optJSONObject("authorised_link")?.let { apply(it) }
    val adyen_error_link: Link? = json.optJSONObject("error_link")?.let { apply(it) }
    val adyen_refused_link: Link? = json.optJSONObject("refused_link")?.let { apply(it) }
    val adyen_cancelled_link: Link? = json.optJSONObject("cancelled_link")?.let { apply(it) }
    val adyen_unknown_link: Link? = json.optJSONObject("unknown_link")?.let { apply(it) }
    val adyen_timeout_link: Link? = json.optJSONObject("timeout_link")?.let { apply(it) }

    var auto_clear_content: Boolean = json.optBoolean("auto_clear_content", false)
    /**
     * Shown next to preloading in toString; only read and printed within this class.
     */
    var preloading_time: Int = json.optInt("preloading_time", 0)
    /**
     * Read from the "groups" key, not from a key with the field's own name.
     */
    var intern_visibilty_groups: JSONObject? = json.optJSONObject("groups")

    //List all types of the url that indicate that the keyboard should not be closed
    val shouldNotCloseKeyboardOn = listOf(
        Types.SetValueLink, Types.InternPopup,
        Types.InternUpdateTabBadge, Types.InternCallback, Types.InternSequenceLink,
        Types.InternChangeVisibility, Types.MultiLink, Types.InternLoadMore,
        Types.InternActionLink, Types.NoActionLink,
        Types.InternLoadLink, Types.TestLoopLink, Types.UnknownLink
    )

    //List all types of the url that indicate that the popup should not be closed
    val shouldNotClosePopupOn = listOf(
        Types.InternCallback,
        Types.NoActionLink, Types.UnknownLink
    )

    /**
     * Set by other code; handleNextSequence consumes it once and clears it.
     */
    var next_link_in_sequence: Link? = null
    /**
     * Declared above the init block on purpose: if it came after, its initializer would run after
     * setTypeWithUrl and wipe the parsed query parameters.
     */
    var parameters = FormData()

    init {
        // With no url key the default "unknown:/" still matches the pattern, giving type
        // UnknownLink and url "/".
        val urlType = json.getStringWithDefault("url", "unknown:/")
        // A url starting with "#" is shorthand for an intern-link
        val expandedUrl = if (urlType.startsWith("#")) {
            // Only the first "#" is replaced, e.g. "#v3/view/home" becomes
            // "intern-link:v3/view/home".
            urlType.replaceFirst("#", "intern-link:")
        } else {
            urlType
        }

        setTypeWithUrl(expandedUrl)
    }

    /**
     * Unknown and no-action links count as undefined, and so do intern links with an empty target
     * or one pointing at a 404 view, e.g. "intern-link:v3/view/404". Any
     * SelfContainedLinkInterface subclass is always defined, whatever its type.
     */
    fun isUndefined(): Boolean {
        return (this.equalsType(Types.UnknownLink) || this.equalsType(Types.NoActionLink) ||
                (this.equalsType(Types.InternLink) && url.isEmpty()) ||
                (this.equalsType(Types.InternLink) && url.contains("v3/view/404", ignoreCase = true)))
                && this !is SelfContainedLinkInterface
    }

    fun isDefined(): Boolean = !this.isUndefined()

    /**
     * Class name plus target url, e.g. the base Link class followed by "v3/view/home".
     */
    val info: String
        get() = "${this.javaClass} $url"

    fun equalsType(type: Types): Boolean {
        return this.type == type
    }

    /**
     * The placeholder default makes a missing submit_name visible in submitted data instead of
     * producing an empty key.
     */
    val submit_name: String = json.getStringWithDefault("submit_name", "you_need_to_set_a_submit_name_in_the_link")

    //The number of notifications in the badge for this link
    val badge: Int = json.optInt("badge", 0)
    /**
     * Always starts null here and is left for other code to assign.
     */
    var image_upload: PageFragment.ImageUploadSettings? = null

    val image_url: String = json.getStringWithDefault("image_url", "")

    /**
     * Each entry of "items" becomes a full Link through apply, so a scheme can pick a subclass.
     */
    val link_items: List<Link> = json.getJSONObjectArray("items").map {
        apply(it)
    }

    val site_url: String = json.getStringWithDefault("site_url", "")
    val filter_package: String = json.getStringWithDefault("android_package", "")
    val content_title: String = json.getStringWithDefault("content_title", "")
    val content_description: String = json.getStringWithDefault("content_description", "")

    /**
     * The has check keeps this null when the key is absent rather than relying on optLink for that
     * case.
     */
    val link: Link? = if (json.has("link")) json.optLink("link") else null

    /**
     * A List of items that the link can have.
     */
    val items = json.getJSONObjectArray("items").map {
        // Reads the same "items" array as link_items, but wraps each entry as an Item with display
        // styling.
        Item(it)
    }

    /**
     * Public, so it can re-type an existing link. A url without a query keeps the current
     * parameters instead of clearing them, and an unlisted scheme keeps the current type.
     */
    fun setTypeWithUrl(url: String) {
        // The query of a path becomes the parameters; a target that is a URL itself (a video, photos, a web page) keeps its own
        val p: Pattern = Pattern.compile("^([^:/]+):([^?]*://.*|[^?]*)(?:\\?(.*))?$")
        val m: Matcher = p.matcher(url)
        val foundType: String?
        val foundUrl: String
        // A url without a scheme, such as "page", does not match, so type, url and full_url keep
        // their current values and only an error is logged.
        if (m.find()) {
            foundType = m.group(1)
            foundUrl = m.group(2)
            val foundParameters: String? = m.group(3)
            if (foundParameters != null) {
                // The Facebook SDK utility decodes the query into a Bundle, e.g. "id=5&x=a" into
                // keys id and x.
                val b = Utility.parseUrlQueryString(foundParameters)
                this.parameters = FormData()
                val keys = b.keySet()
                for (key in keys) {
                    // A key whose value reads back as null is stored with an empty string instead.
                    this.parameters.put(key, b.getString(key) ?: "")
                }
            }

            // Schemes missing from this list, such as "intern-confirm" or "unknown", leave the
            // type unchanged, so a freshly built link stays UnknownLink.
            when (foundType) {
                "intern-link" -> {
                    this.type = Types.InternLink
                }
                "intern-load" -> {
                    this.type = Types.InternLoadLink
                }
                "intern-maps" -> {
                    this.type = Types.InternMapsLink
                }
                "intern-scan" -> {
                    this.type = Types.ScanLink
                }
                "intern-scan-qr" -> {
                    this.type = Types.ScanLinkQR
                }
                "intern-reaction-editor" -> {
                    this.type = Types.InternReactionEditorLink
                }
                "extern-map" -> {
                    this.type = Types.ExternMap
                }
                "intern-action" -> {
                    this.type = Types.InternActionLink
                }
                "intern-pdf" -> {
                    this.type = Types.InternPdfLink
                }
                "intern-tab" -> {
                    this.type = Types.InternTabLink
                }
                "intern-alert" -> {
                    this.type = Types.InternAlert
                }
                "intern-photo" -> {
                    this.type = Types.InternPhotoLink
                }
                "intern-popup" -> {
                    this.type = Types.InternPopup
                }
                "intern-video" -> {
                    this.type = Types.InternVideoLink
                }
                "intern-native" -> {
                    this.type = Types.InternNative
                }
                "test-loop" -> {
                    this.type = Types.TestLoopLink
                }
                "no-action" -> {
                    this.type = Types.NoActionLink
                }
                "extern-chat" -> {
                    this.type = Types.ExternChat
                }
                "extern-link" -> {
                    this.type = Types.ExternalLink
                }
                "intern-search" -> {
                    this.type = Types.InternSearchLink
                }
                "intern-submit" -> {
                    this.type = Types.InternSubmitLink
                }
                "intern-upload" -> {
                    this.type = Types.InternUploadLink
                }
                "https" -> {
                    this.type = Types.WebLink
                }
                "http" -> {
                    this.type = Types.WebLink
                }
                "tel" -> {
                    this.type = Types.TelephoneLink
                }
                "mailto" -> {
                    this.type = Types.MailToLink
                }
                "intern-widget" -> {
                    this.type = Types.InternWidgetLink
                }
                "intern-sequence-link" -> {
                    this.type = Types.InternSequenceLink
                }
                "intern-change-visibility" -> {
                    this.type = Types.InternChangeVisibility
                }
                "intern-update-tab-badge" -> {
                    this.type = Types.InternUpdateTabBadge
                }
                "set-value" -> {
                    this.type = Types.SetValueLink
                }
                "adyen-payment-link" -> {
                    this.type = Types.AdyenPaymentLink
                }
                "intern-chain-submit" -> {
                    this.type = Types.InternChainSubmit
                }
                "intern-pagetab" -> {
                    this.type = Types.InternPageTab
                }
                "intern-forward" -> {
                    this.type = Types.InternForwardLink
                }
                "intern-widget-delete" -> {
                    this.type = Types.InternWidgetDelete
                }
                "intern-choose-tags" -> {
                    this.type = Types.InternChooseTags
                }
                "whatsapp" -> {
                    this.type = Types.WhatsAppLink
                }
                "intern-scroll-to-group" -> {
                    this.type = Types.ScrollToGroupLink
                }
                "extern-chat-overview" -> {
                    this.type = Types.ExternChatOverview
                }
                "intern-image-upload" -> {
                    this.type = Types.InternImageUpload
                }
                "extern-facebook-invite" -> {
                    this.type = Types.ShareAppInvite
                }
                "intern-load-more" -> {
                    this.type = Types.InternLoadMore
                }
                "multi-link" -> {
                    this.type = Types.MultiLink
                }
                "extern-facebook-share" -> {
                    this.type = Types.ShareText
                }
                "intern-callback" -> {
                    this.type = Types.InternCallback
                }
                "extern-share" -> {
                    this.type = Types.ExternalShareLink
                }
                "intern-note-editor" -> {
                    this.type = Types.InternNoteEditor
                }
                else -> {
                    // Not expected
                }
            }

            this.url = foundUrl
            // Here url is the method parameter, not the field, so full_url receives the complete
            // expanded string while the field holds only the target.
            this.full_url = url
        } else {
            AlmaLog.e(
                Exception("Unknown link url type '${url}'")
            )
        }
    }

    /**
     * The kind of action a link performs; setTypeWithUrl maps url schemes onto it, and several
     * factory methods assign it directly.
     */
    enum class Types {
        TelephoneLink,
        WhatsAppLink,
        MailToLink,
        WebLink,
        ExternalLink,

        ExternalShareLink,

        InternActionLink,
        InternPdfLink,
        InternUploadLink,
        InternSubmitLink,
        InternWidgetLink,
        InternWidgetDelete,
        InternLink,
        InternPhotoLink,
        InternForwardLink,
        InternMapsLink,
        InternVideoLink,
        InternPopup,
        InternTabLink,
        InternLoadLink,
        NoActionLink,
        InternSearchLink,
        ScanLink,
        ScanLinkQR,
        InternNative,
        TestLoopLink,
        InternUpdateTabBadge,
        UnknownLink,
        InternCallback,
        MultiLink,
        SetValueLink,
        ShareText,
        ShareAppInvite,
        ExternMap,
        InternLoadMore,
        InternAlert,
        InternNoteEditor,
        InternChooseTags,
        ExternChat,
        ExternChatOverview,
        InternReactionEditorLink,
        InternImageUpload,
        InternChainSubmit,
        InternSequenceLink,
        InternPageTab,
        InternChangeVisibility,
        AdyenPaymentLink,
        ScrollToGroupLink,
    }

    //Was the top popup closed via a navigation event? (up/down swipe, back button)
    var isTopFromNavigation = false

    /**
     * Does closing the bottom sheet not presume moving back to the tab?
     * Or is the bottom sheet connected to this link?
     */
    fun shouldCloseBottomSheet(): Boolean {
        // True unless the type is InternCallback, NoActionLink or UnknownLink; e.g. an InternLink
        // closes the sheet, a no-action link does not.
        return shouldNotClosePopupOn.none { this.equalsType(it) }
    }

    fun shouldCloseKeyboard(): Boolean {
        // False for the thirteen types in shouldNotCloseKeyboardOn, such as SetValueLink or
        // InternPopup, so those links leave the keyboard open.
        return shouldNotCloseKeyboardOn.none { this.equalsType(it) }
    }

    /**
     * Factories for links; every path ends in getLinkClass, so subclass selection applies to all
     * of them.
     */
    companion object {
        private fun getLinkClass(json: JSONObject): Link {
            // Uses "" rather than init's "unknown:/" default; an empty url does not match and
            // yields a plain Link. The looser pattern below keeps everything after the first colon
            // and looks only at the scheme.
            val url = json.getStringWithDefault("url", "")
            val foundType: String?
            val p: Pattern = Pattern.compile("^([^:/]+):(.*)$")
            val m: Matcher = p.matcher(url)
            return when (m.find()) {
                true -> {
                    foundType = m.group(1)
                    when (foundType) {
                        "extern-chat" -> ExternChatLink(json)
                        "intern-inline-submit" -> InternInlineSubmit(json)
                        "intern-qr-popup" -> InternQrPopup(json)
                        "extern-chat-overview" -> ExternChatOverviewLink(json)
                        "intern-login-qr-code" -> InternLoginQrCode(json)
                        "intern-feedback" -> InternFeedback(json)
                        "intern-confirm" -> InternConfirmLink(json)
                        "extern-chat-group" -> ExternChatGroupLink(json)
                        else -> Link(json)
                    }
                }
                else -> Link(json)
            }
        }

        //Create shorthand url
        fun openImage(url: String): Link {
            // An empty object parses as "unknown:/", and only type and url are replaced, so
            // full_url and parameters keep what that parse produced.
            val new_link = apply(JSONObject())
            new_link.type = Link.Types.InternPhotoLink
            new_link.url = url
            return new_link
        }

        fun applyString(url: String): Link {
            val urlObject = JSONObject()
            try {
                // put only throws for a null or invalid key, so the catch is not reached for the
                // "url" key.
                urlObject.put("url", url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return apply(urlObject)
        }

        fun applyString(url: String, type: Link.Types): Link {
            val urlObject = JSONObject()
            try {
                urlObject.put("url", url)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val new_link = apply(urlObject)
            // The given type overrides whatever the scheme produced, while url, full_url and
            // parameters still come from parsing the string.
            new_link.type = type
            return new_link
        }

        fun apply(urlObject: JSONObject?): Link {
            if (urlObject != null) {
                // Non-null input goes straight to subclass selection by scheme.
                return getLinkClass(urlObject)
            } else {
                val nullObject = JSONObject()
                try {
                    // Parses as a NoActionLink with target "Null link"; the recursive call takes
                    // the non-null branch, so it does not recurse further.
                    nullObject.put("url", "no-action:Null link")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val new_link = apply(nullObject)
                new_link.type = Link.Types.NoActionLink
                return new_link
            }
        }

        //Used when creating a fields that should be added after the fact
        fun createNoActionLink(): Link {
            val new_link = apply(JSONObject())
            new_link.type = Link.Types.NoActionLink
            // The target is the literal text "url", while full_url stays as parsed from the empty
            // object.
            new_link.url = "url"
            return new_link
        }
    }

    override fun toString(): String {
        // Reports only whether linkContent exists, not its contents.
        return "Link(" +
                "$full_url -> Type: ${this.type.name}, Preload: $preloading:$preloading_time, refresh: $force_refresh, link content:${linkContent!=null})"
    }

    /**
     * Dispatches the queued next link, if any, through ActionHandler with the same widget,
     * fragment and activity; does nothing when none is queued.
     */
    fun handleNextSequence(option_widget: Widget?, page_fragment: PageFragment, activity: Activity) {
        val next_link_in_sequence = this.next_link_in_sequence
        AlmaLog.d("Next link $next_link_in_sequence")
        if (next_link_in_sequence != null) {
            // Do not recursively continue with the sequence
            this.next_link_in_sequence = null
            // The field was cleared just above, so a call that reaches handleNextSequence again
            // during this navigation finds nothing and stops.
            ActionHandler.widgetRequestsNavigationToLink(option_widget, next_link_in_sequence, page_fragment, activity )
        }
    }

    //An item is a part of a list of links that the original have
    class Item(obj: JSONObject) {
        val title: String = obj.optString("title", "")
        val icon: String = obj.optString("icon", "")
        /**
         * Defaults to white text on a black background when the colors are absent.
         */
        val text_color = obj.optColor("text_color", AppColor(Color.WHITE))
        val background_color = obj.optColor("background_color", AppColor(Color.BLACK))

        /**
         * Built through the optLink extension; the init block below writes to it, so it is
         * declared first.
         */
        val link: Link = obj.optLink("link")

        init {
            // An item title fills in the link's popup title only when the link JSON gave none or a
            // blank one; an existing title is kept.
            if (link.title.isNullOrBlank()) {
                link.title = title
            }
        }
    }
}
