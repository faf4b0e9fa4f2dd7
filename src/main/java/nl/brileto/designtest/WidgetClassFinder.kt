/*
 * Turns one JSON object into the matching Widget by reading its "widget-type" string and calling
 * the widget class listed for that string. Every listed widget is built the same way, from the
 * same JSON object and parent Node, so the widget reads its own fields from the JSON. Any type
 * string not listed here is passed on unchanged, with the same object and parent, to
 * ClassiWidgetClassFinder.apply. That finder then decides the result. The object keeps no state
 * between calls, so each call is independent.
 */
package nl.brileto.designtest

import nl.brileto.designtest.eiwidgets.EIChatOverviewWidget
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.widgets.AcceptMessageWidget
import nl.brileto.designtest.widgets.AdWidget
import nl.brileto.designtest.widgets.AlertWidget
import nl.brileto.designtest.widgets.AttendanceWidget
import nl.brileto.designtest.widgets.AvailabilityWidget
import nl.brileto.designtest.widgets.BigAcceptWidget
import nl.brileto.designtest.widgets.ButtonIconLeftWidget
import nl.brileto.designtest.widgets.ButtonIconRightWidget
import nl.brileto.designtest.widgets.ButtonRowWidget
import nl.brileto.designtest.widgets.ButtonWidget
import nl.brileto.designtest.widgets.CalendarRowWidget
import nl.brileto.designtest.widgets.CalendarWidget
import nl.brileto.designtest.widgets.CenterButtonWidget
import nl.brileto.designtest.widgets.CountdownWidget
import nl.brileto.designtest.widgets.CouponWidget
import nl.brileto.designtest.widgets.DatingWidget
import nl.brileto.designtest.widgets.DistributionBarWidget
import nl.brileto.designtest.widgets.DoubleOptionButtonWidget
import nl.brileto.designtest.widgets.EventNotificationWidget
import nl.brileto.designtest.widgets.EventPresenceWidget
import nl.brileto.designtest.widgets.EventRowWidget
import nl.brileto.designtest.widgets.ExplanationWidget
import nl.brileto.designtest.widgets.GroupRowWidget
import nl.brileto.designtest.widgets.GuestWidget
import nl.brileto.designtest.widgets.ImageStripWidget
import nl.brileto.designtest.widgets.ImageWidget
import nl.brileto.designtest.widgets.InfoButtonBadgeWidget
import nl.brileto.designtest.widgets.InfoButtonMessageWidget
import nl.brileto.designtest.widgets.InformationRowWidget
import nl.brileto.designtest.widgets.InputChatWidget
import nl.brileto.designtest.widgets.InputSelectContactWidget
import nl.brileto.designtest.widgets.LessonTimeWidget
import nl.brileto.designtest.widgets.LikeButtonRowWidget
import nl.brileto.designtest.widgets.LoadMoreWidget
import nl.brileto.designtest.widgets.LustrumWidget
import nl.brileto.designtest.widgets.MapAddressWidget
import nl.brileto.designtest.widgets.MapsWidget
import nl.brileto.designtest.widgets.MessageRowWidget
import nl.brileto.designtest.widgets.MonochromeWidget
import nl.brileto.designtest.widgets.MosaicWidget
import nl.brileto.designtest.widgets.MunicipalityAnnouncementWidget
import nl.brileto.designtest.widgets.MunicipalityDiscussionWidget
import nl.brileto.designtest.widgets.MunicipalityLocationWidget
import nl.brileto.designtest.widgets.MyMembersRowWidget
import nl.brileto.designtest.widgets.NavigationWidget
import nl.brileto.designtest.widgets.PageImageHeaderWidget
import nl.brileto.designtest.widgets.ParticipantWidget
import nl.brileto.designtest.widgets.PhotoAlbumWidget
import nl.brileto.designtest.widgets.PhotoSliderWidget
import nl.brileto.designtest.widgets.ProductHeaderWidget
import nl.brileto.designtest.widgets.ProductPriceWidget
import nl.brileto.designtest.widgets.ProductRowWidget
import nl.brileto.designtest.widgets.ProfilePageHeaderWidget
import nl.brileto.designtest.widgets.ReactionInputWidget
import nl.brileto.designtest.widgets.ReactionRowWidget
import nl.brileto.designtest.widgets.SelectAndInsertWidget
import nl.brileto.designtest.widgets.SeparatorWidget
import nl.brileto.designtest.widgets.SmallAdWidget
import nl.brileto.designtest.widgets.SoundcloudWidget
import nl.brileto.designtest.widgets.StampCardOverview
import nl.brileto.designtest.widgets.StampCardWidget
import nl.brileto.designtest.widgets.TabBarWidget
import nl.brileto.designtest.widgets.TextFieldWidget
import nl.brileto.designtest.widgets.TopEventRowWidget
import nl.brileto.designtest.widgets.TopIconRowWidget
import nl.brileto.designtest.widgets.UserOverviewWidget
import nl.brileto.designtest.widgets.WallItemWidget
import nl.brileto.designtest.widgets.YoutubeRowWidget
import nl.brileto.designtest.widgets.input.InputDatetimeWidget
import nl.brileto.designtest.widgets.input.InputEditCheckboxWidget
import nl.brileto.designtest.widgets.input.InputEditPhoneWidget
import nl.brileto.designtest.widgets.input.InputEditTextWidget
import nl.brileto.designtest.widgets.input.InputHiddenWidget
import nl.brileto.designtest.widgets.input.InputImageUpload
import nl.brileto.designtest.widgets.input.InputLessonTimeWidget
import nl.brileto.designtest.widgets.input.InputLinkWidget
import nl.brileto.designtest.widgets.input.InputRowWidget

import org.json.JSONObject

/**
 * Creates the widget matching the "widget-type" of a JSON object; other types are passed on to
 * [ClassiWidgetClassFinder].
 */
object WidgetClassFinder {


    /**
     * Each call builds a new widget instance for the given parent; nothing is cached or reused.
     * The JSON object is handed to the constructor as-is, so checking the fields a widget needs is
     * left to that widget's constructor. Any exception a constructor throws on bad input comes
     * straight out of this method. Callers always get a non-null Widget back, because the else
     * branch returns whatever the fallback finder returns.
     */
    fun apply(obj: JSONObject, parent: Node): Widget {

        // The type is read once, with "" passed to getStringWithDefault as the fallback. It is
        // then compared to each constant by exact, case-sensitive string equality, and the first
        // match wins. For example, {"widget-type":"maps_widget"} yields MapsWidget(obj, parent),
        // while "Maps_Widget" or "maps_widget " matches no branch and goes to the fallback finder.
        // Several keys differ from their class names, such as "lustrumguest_widget" giving
        // LustrumWidget, "monochomeguest_widget" giving MonochromeWidget and
        // "input_chat_text_widget" giving InputChatWidget. Changing the spelling of any key
        // changes which JSON type reaches that class. A key added twice would only ever reach its
        // first branch.
        return when (obj.getStringWithDefault("widget-type", "")) {
            "image_strip_widget" -> ImageStripWidget(obj, parent)
            "input_edit_checkbox_widget" -> InputEditCheckboxWidget(obj, parent)
            "information_row_widget" -> InformationRowWidget(obj, parent)
            "reaction_row_widget" -> ReactionRowWidget(obj, parent)
            "guest_widget" -> GuestWidget(obj, parent)
            "youtube_row_widget" -> YoutubeRowWidget(obj, parent)
            "input_datetime_widget" -> InputDatetimeWidget(obj, parent)
            "wall_item_widget" -> WallItemWidget(obj, parent)
            "separator_widget" -> SeparatorWidget(obj, parent)
            "navigation_widget" -> NavigationWidget(obj, parent)
            "reaction_input_widget" -> ReactionInputWidget(obj, parent)
            "button_icon_left_widget" -> ButtonIconLeftWidget(obj, parent)
            "calendar_row_widget" -> CalendarRowWidget(obj, parent)
            "municipality_announcement_widget" -> MunicipalityAnnouncementWidget(obj, parent)
            "accept_message_widget" -> AcceptMessageWidget(obj, parent)
            "button_icon_right_widget" -> ButtonIconRightWidget(obj, parent)
            "input_chat_text_widget" -> InputChatWidget(obj, parent)
            "user_overview_widget" -> UserOverviewWidget(obj, parent)
            "mosaic_widget" -> MosaicWidget(obj, parent)
            "button_row_widget" -> ButtonRowWidget(obj, parent)
            "event_row_widget" -> EventRowWidget(obj, parent)
            "countdown_widget" -> CountdownWidget(obj, parent)
            "alert_widget" -> AlertWidget(obj, parent)
            "lustrumguest_widget" -> LustrumWidget(obj, parent)
            "event_presence_widget" -> EventPresenceWidget(obj, parent)
            "monochomeguest_widget" -> MonochromeWidget(obj, parent)
            "text_field_widget" -> TextFieldWidget(obj, parent)
            "input_select_contact_widget" -> InputSelectContactWidget(obj, parent)
            "maps_widget" -> MapsWidget(obj, parent)
            "profile_page_header_widget" -> ProfilePageHeaderWidget(obj, parent)
            "button_widget" -> ButtonWidget(obj, parent)
            "input_link_widget" -> InputLinkWidget(obj, parent)
            "image_widget" -> ImageWidget(obj, parent)
            "map_address_widget" -> MapAddressWidget(obj, parent)
            "soundcloud_player_widget" -> SoundcloudWidget(obj, parent)
            "input_hidden_widget" -> InputHiddenWidget(obj, parent)
            "big_accept_widget" -> BigAcceptWidget(obj, parent)
            "availability_widget" -> AvailabilityWidget(obj, parent)
            "top_icon_row_widget" -> TopIconRowWidget(obj, parent)
            "explanation_widget" -> ExplanationWidget(obj, parent)
            "tab_bar_widget" -> TabBarWidget(obj, parent)
            "double_option_button_widget" -> DoubleOptionButtonWidget(obj, parent)
            "product_header_widget" -> ProductHeaderWidget(obj, parent)
            "info_button_message_widget" -> InfoButtonMessageWidget(obj, parent)
            "photoslider_widget" -> PhotoSliderWidget(obj, parent)
            "my_members_row_widget" -> MyMembersRowWidget(obj, parent)
            "info_button_badge_widget" -> InfoButtonBadgeWidget(obj, parent)
            "attendance_widget" -> AttendanceWidget(obj, parent)
            "group_row_widget" -> GroupRowWidget(obj, parent)
            "product_price_widget" -> ProductPriceWidget(obj, parent)
            "top_event_row_widget" -> TopEventRowWidget(obj, parent)
            "input_image_upload" -> InputImageUpload(obj, parent)
            "product_row_widget" -> ProductRowWidget(obj, parent)
            "stamp_card_widget" -> StampCardWidget(obj, parent)
            "event_notification_widget" -> EventNotificationWidget(obj, parent)
            "stamp_card_overview" -> StampCardOverview(obj, parent)
            "input_lesson_time_widget" -> InputLessonTimeWidget(obj, parent)
            "center_button_widget" -> CenterButtonWidget(obj, parent)
            "ad_widget" -> AdWidget(obj, parent)
            "small_ad_widget" -> SmallAdWidget(obj, parent)
            "dating_widget" -> DatingWidget(obj, parent)
            "input_edit_phone_widget" -> InputEditPhoneWidget(obj, parent)
            "lesson_time_widget" -> LessonTimeWidget(obj, parent)
            "coupon_widget" -> CouponWidget(obj, parent)
            "participant_widget" -> ParticipantWidget(obj, parent)
            "select_and_insert_widget" -> SelectAndInsertWidget(obj, parent)
            "input_edit_text_widget" -> InputEditTextWidget(obj, parent)
            "load_more_widget" -> LoadMoreWidget(obj, parent)
            "calendar_widget" -> CalendarWidget(obj, parent)
            "distribution_bar_widget" -> DistributionBarWidget(obj, parent)
            "input_row_widget" -> InputRowWidget(obj, parent)
            "photo_album_widget" -> PhotoAlbumWidget(obj, parent)
            "ei_chat_overview_widget" -> EIChatOverviewWidget(obj, parent)
            "municipality_discussion_widget" -> MunicipalityDiscussionWidget(obj, parent)
            "message_row_widget" -> MessageRowWidget(obj, parent)
            "like_button_row_widget" -> LikeButtonRowWidget(obj, parent)
            "page_image_header_widget" -> PageImageHeaderWidget(obj, parent)
            "municipality_location_widget" -> MunicipalityLocationWidget(obj, parent)
            else -> ClassiWidgetClassFinder.apply(obj, parent)
        }

    }

}
