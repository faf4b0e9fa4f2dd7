/*
 * Turns one JSON object into a Widget by reading its "widget-type" string and calling the
 * constructor of the matching widget class. The data path is a single step: the caller passes the
 * JSON object and the parent Node, apply picks a class by an exact string match, and it hands the
 * same two values to that class's constructor. Type strings starting with "classi_" map to classes
 * from the classiwidgets package, and those starting with "ei_" map to classes from the eiwidgets
 * package. A type string with no listed match still produces a result, an UnknownWidget, instead
 * of stopping the build of the tree. The object keeps no state, so calls do not depend on each
 * other and need no setup or order.
 */
package nl.brileto.designtest

import nl.brileto.designtest.classiwidgets.ClassiAlertWidget
import nl.brileto.designtest.classiwidgets.ClassiButtonCloudWidget
import nl.brileto.designtest.classiwidgets.ClassiButtonRowWidget
import nl.brileto.designtest.classiwidgets.ClassiButtonWidget
import nl.brileto.designtest.classiwidgets.ClassiCalendarItemWidget
import nl.brileto.designtest.classiwidgets.ClassiCalendarWidget
import nl.brileto.designtest.classiwidgets.ClassiCourseBadgeWidget
import nl.brileto.designtest.classiwidgets.ClassiCourseBlockWidget
import nl.brileto.designtest.classiwidgets.ClassiCourseLargeWidget
import nl.brileto.designtest.classiwidgets.ClassiCourseScrollWidget
import nl.brileto.designtest.classiwidgets.ClassiCourseWidget
import nl.brileto.designtest.classiwidgets.ClassiExplanationWidget
import nl.brileto.designtest.classiwidgets.ClassiGroupedBarChartWidget
import nl.brileto.designtest.classiwidgets.ClassiGroupedLineChartWidget
import nl.brileto.designtest.classiwidgets.ClassiGroupheaderWidget
import nl.brileto.designtest.classiwidgets.ClassiHeadingLargeWidget
import nl.brileto.designtest.classiwidgets.ClassiHeadingPersonWidget
import nl.brileto.designtest.classiwidgets.ClassiHeadingWidget
import nl.brileto.designtest.classiwidgets.ClassiImageScrollWidget
import nl.brileto.designtest.classiwidgets.ClassiImageWidget
import nl.brileto.designtest.classiwidgets.ClassiInfoBadgesWidget
import nl.brileto.designtest.classiwidgets.ClassiInfoIconsWidget
import nl.brileto.designtest.classiwidgets.ClassiInfoIntervalWidget
import nl.brileto.designtest.classiwidgets.ClassiInfoWidget
import nl.brileto.designtest.classiwidgets.ClassiInputCheckboxInfoWidget
import nl.brileto.designtest.classiwidgets.ClassiInputCheckboxPersonExtendedWidget
import nl.brileto.designtest.classiwidgets.ClassiInputCheckboxPersonSimpleWidget
import nl.brileto.designtest.classiwidgets.ClassiInputCycleInfoWidget
import nl.brileto.designtest.classiwidgets.ClassiInputImageWidget
import nl.brileto.designtest.classiwidgets.ClassiInputLessonWidget
import nl.brileto.designtest.classiwidgets.ClassiInputTextBigWidget
import nl.brileto.designtest.classiwidgets.ClassiInputTextOverridableWidget
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.ClassiKeyValueWidget
import nl.brileto.designtest.classiwidgets.ClassiLocationWidget
import nl.brileto.designtest.classiwidgets.ClassiMessageWidget
import nl.brileto.designtest.classiwidgets.ClassiNavigationWidget
import nl.brileto.designtest.classiwidgets.ClassiNotificationWidget
import nl.brileto.designtest.classiwidgets.ClassiParticipantWidget
import nl.brileto.designtest.classiwidgets.ClassiPersonExtendedWidget
import nl.brileto.designtest.classiwidgets.ClassiPersonProfileWidget
import nl.brileto.designtest.classiwidgets.ClassiPersonScrollWidget
import nl.brileto.designtest.classiwidgets.ClassiPersonWidget
import nl.brileto.designtest.classiwidgets.ClassiPunchCardContainerWidget
import nl.brileto.designtest.classiwidgets.ClassiPunchCardWidget
import nl.brileto.designtest.classiwidgets.ClassiScanWidget
import nl.brileto.designtest.classiwidgets.ClassiSeparatorWidget
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.ClassiTabRowWidget
import nl.brileto.designtest.classiwidgets.ClassiTextWidget
import nl.brileto.designtest.classiwidgets.ClassiTitleWidget
import nl.brileto.designtest.classiwidgets.ClassiTrackWidget
import nl.brileto.designtest.eiwidgets.EiActivityWidget
import nl.brileto.designtest.eiwidgets.EiAdWidget
import nl.brileto.designtest.eiwidgets.EiButtonWidget
import nl.brileto.designtest.eiwidgets.EiContactWidget
import nl.brileto.designtest.eiwidgets.EiDatingWidget
import nl.brileto.designtest.eiwidgets.EiEventWidget
import nl.brileto.designtest.eiwidgets.EiFaqWidget
import nl.brileto.designtest.eiwidgets.EiFormLinkWidget
import nl.brileto.designtest.eiwidgets.EiImageHeadingWidget
import nl.brileto.designtest.eiwidgets.EiImageStripWidget
import nl.brileto.designtest.eiwidgets.EiImageWidget
import nl.brileto.designtest.eiwidgets.EiInputImageProfileWidget
import nl.brileto.designtest.eiwidgets.EiInputImageWidget
import nl.brileto.designtest.eiwidgets.EiInputTextBigWidget
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.EiInternactiveMapWidget
import nl.brileto.designtest.eiwidgets.EiItemBlockWidget
import nl.brileto.designtest.eiwidgets.EiKeyValueWidget
import nl.brileto.designtest.eiwidgets.EiMapWidget
import nl.brileto.designtest.eiwidgets.EiMessageWidget
import nl.brileto.designtest.eiwidgets.EiNavigationWidget
import nl.brileto.designtest.eiwidgets.EiRatingWidget
import nl.brileto.designtest.eiwidgets.EiReactionWidget
import nl.brileto.designtest.eiwidgets.EiStartpage
import nl.brileto.designtest.eiwidgets.EiTalkWidget
import nl.brileto.designtest.eiwidgets.EiTextWidget
import nl.brileto.designtest.eiwidgets.EiTimetableWidget
import nl.brileto.designtest.eiwidgets.EiTitleWidget
import nl.brileto.designtest.eiwidgets.EiVideoWidget
import nl.brileto.designtest.eiwidgets.EiWallWidget
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.widgets.UnknownWidget

import org.json.JSONObject

/**
 * A stateless singleton, so apply can be called from any place that builds widgets without
 * creating or sharing an instance. To support a new widget type, a maintainer adds both an import
 * and a branch below. The branch string must equal the type string in the JSON character for
 * character, or that data falls through to UnknownWidget.
 */
object ClassiWidgetClassFinder {
    /**
     * Returns a non-null Widget for every input that gets through the lookup and the chosen
     * constructor. The whole obj is passed on unchanged, not just a sub-object, so each widget
     * class reads its own fields from it. The parent is passed on as well, so the new widget can
     * be linked to its place in the Node tree. For example, an object whose "widget-type" is
     * "classi_button_widget" yields ClassiButtonWidget(obj, parent), and "ei_startpage" yields
     * EiStartpage(obj, parent).
     */
    fun apply(obj: JSONObject, parent: Node): Widget {
        // A Kotlin when on a String compares with equals, so the match is exact and
        // case-sensitive. "Classi_Button_Widget" or a value with a trailing space matches no
        // branch and goes to else. All the literals are distinct, so branch order does not change
        // the result, but a repeated literal would never be reached because the first equal branch
        // wins. The value being matched comes from getStringWithDefault with "" as the fallback
        // argument, and that string equals none of the listed literals. Any type not listed here,
        // such as "foo_widget", becomes UnknownWidget(obj, parent) and gets the same arguments as
        // a known type.
        return when(obj.getStringWithDefault("widget-type", "")) {
            "classi_alert_widget" -> ClassiAlertWidget(obj, parent)
            "classi_button_cloud_widget" -> ClassiButtonCloudWidget(obj, parent)
            "classi_button_row_widget" -> ClassiButtonRowWidget(obj, parent)
            "classi_button_widget" -> ClassiButtonWidget(obj, parent)
            "classi_calendar_item_widget" -> ClassiCalendarItemWidget(obj, parent)
            "classi_calendar_widget" -> ClassiCalendarWidget(obj, parent)
            "classi_course_badge_widget" -> ClassiCourseBadgeWidget(obj, parent)
            "classi_course_block_widget" -> ClassiCourseBlockWidget(obj, parent)
            "classi_course_large_widget" -> ClassiCourseLargeWidget(obj, parent)
            "classi_course_scroll_widget" -> ClassiCourseScrollWidget(obj, parent)
            "classi_course_widget" -> ClassiCourseWidget(obj, parent)
            "classi_explanation_widget" -> ClassiExplanationWidget(obj, parent)
            "classi_grouped_bar_chart_widget" -> ClassiGroupedBarChartWidget(obj, parent)
            "classi_grouped_line_chart_widget" -> ClassiGroupedLineChartWidget(obj, parent)
            "classi_groupheader_widget" -> ClassiGroupheaderWidget(obj, parent)
            "classi_heading_large_widget" -> ClassiHeadingLargeWidget(obj, parent)
            "classi_heading_person_widget" -> ClassiHeadingPersonWidget(obj, parent)
            "classi_heading_widget" -> ClassiHeadingWidget(obj, parent)
            "classi_image_scroll_widget" -> ClassiImageScrollWidget(obj, parent)
            "classi_image_widget" -> ClassiImageWidget(obj, parent)
            "classi_info_badges_widget" -> ClassiInfoBadgesWidget(obj, parent)
            "classi_info_icons_widget" -> ClassiInfoIconsWidget(obj, parent)
            "classi_info_interval_widget" -> ClassiInfoIntervalWidget(obj, parent)
            "classi_info_widget" -> ClassiInfoWidget(obj, parent)
            "classi_input_checkbox_info_widget" -> ClassiInputCheckboxInfoWidget(obj, parent)
            "classi_input_checkbox_person_extended_widget" -> ClassiInputCheckboxPersonExtendedWidget(obj, parent)
            "classi_input_checkbox_person_simple_widget" -> ClassiInputCheckboxPersonSimpleWidget(obj, parent)
            "classi_input_cycle_info_widget" -> ClassiInputCycleInfoWidget(obj, parent)
            "classi_input_image_widget" -> ClassiInputImageWidget(obj, parent)
            "classi_input_lesson_widget" -> ClassiInputLessonWidget(obj, parent)
            "classi_input_text_big_widget" -> ClassiInputTextBigWidget(obj, parent)
            "classi_input_text_overridable_widget" -> ClassiInputTextOverridableWidget(obj, parent)
            "classi_input_widget" -> ClassiInputWidget(obj, parent)
            "classi_key_value_widget" -> ClassiKeyValueWidget(obj, parent)
            "classi_location_widget" -> ClassiLocationWidget(obj, parent)
            "classi_message_widget" -> ClassiMessageWidget(obj, parent)
            "classi_navigation_widget" -> ClassiNavigationWidget(obj, parent)
            "classi_notification_widget" -> ClassiNotificationWidget(obj, parent)
            "classi_participant_widget" -> ClassiParticipantWidget(obj, parent)
            "classi_person_extended_widget" -> ClassiPersonExtendedWidget(obj, parent)
            "classi_person_profile_widget" -> ClassiPersonProfileWidget(obj, parent)
            "classi_person_scroll_widget" -> ClassiPersonScrollWidget(obj, parent)
            "classi_person_widget" -> ClassiPersonWidget(obj, parent)
            "classi_punch_card_container_widget" -> ClassiPunchCardContainerWidget(obj, parent)
            "classi_punch_card_widget" -> ClassiPunchCardWidget(obj, parent)
            "classi_scan_widget" -> ClassiScanWidget(obj, parent)
            "classi_separator_widget" -> ClassiSeparatorWidget(obj, parent)
            "classi_stats_scroll_widget" -> ClassiStatsScrollWidget(obj, parent)
            "classi_tab_row_widget" -> ClassiTabRowWidget(obj, parent)
            "classi_text_widget" -> ClassiTextWidget(obj, parent)
            "classi_title_widget" -> ClassiTitleWidget(obj, parent)
            "classi_track_widget" -> ClassiTrackWidget(obj, parent)
            "ei_activity_widget" -> EiActivityWidget(obj, parent)
            "ei_ad_widget" -> EiAdWidget(obj, parent)
            "ei_button_widget" -> EiButtonWidget(obj, parent)
            "ei_contact_widget" -> EiContactWidget(obj, parent)
            "ei_dating_widget" -> EiDatingWidget(obj, parent)
            "ei_event_widget" -> EiEventWidget(obj, parent)
            "ei_faq_widget" -> EiFaqWidget(obj, parent)
            "ei_form_link_widget" -> EiFormLinkWidget(obj, parent)
            "ei_image_heading_widget" -> EiImageHeadingWidget(obj, parent)
            "ei_image_strip_widget" -> EiImageStripWidget(obj, parent)
            "ei_image_widget" -> EiImageWidget(obj, parent)
            "ei_input_image_profile_widget" -> EiInputImageProfileWidget(obj, parent)
            "ei_input_image_widget" -> EiInputImageWidget(obj, parent)
            "ei_input_text_big_widget" -> EiInputTextBigWidget(obj, parent)
            "ei_input_widget" -> EiInputWidget(obj, parent)
            "ei_internactive_map_widget" -> EiInternactiveMapWidget(obj, parent)
            "ei_item_block_widget" -> EiItemBlockWidget(obj, parent)
            "ei_key_value_widget" -> EiKeyValueWidget(obj, parent)
            "ei_map_widget" -> EiMapWidget(obj, parent)
            "ei_message_widget" -> EiMessageWidget(obj, parent)
            "ei_navigation_widget" -> EiNavigationWidget(obj, parent)
            "ei_rating_widget" -> EiRatingWidget(obj, parent)
            "ei_reaction_widget" -> EiReactionWidget(obj, parent)
            "ei_startpage" -> EiStartpage(obj, parent)
            "ei_talk_widget" -> EiTalkWidget(obj, parent)
            "ei_text_widget" -> EiTextWidget(obj, parent)
            "ei_timetable_widget" -> EiTimetableWidget(obj, parent)
            "ei_title_widget" -> EiTitleWidget(obj, parent)
            "ei_video_widget" -> EiVideoWidget(obj, parent)
            "ei_wall_widget" -> EiWallWidget(obj, parent)
            else -> UnknownWidget(obj, parent)
        }
    }
}
