/*
 * Routes a link tapped on a page to the action that matches its type.
 * widgetRequestsNavigationToLink packs the widget, link, page fragment and activity into a
 * DepInjection and dispatches on link.type, either to private helpers here or to action classes
 * elsewhere. Links of types not listed run themselves if they implement
 * SelfContainedLinkInterface. Many synchronous helpers finish by calling handleOnDone, which
 * continues the link's sequence and may close the page. Network-backed helpers instead give dep to
 * a callback object, which handles completion. Request bodies are built by
 * getFormDataFromPageFragment, and several helpers refuse to act when their fragment is no longer
 * on top of the MainActivity's fragment stack.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.tabs.TabLayout
import nl.brileto.designtest.actions.AdyenPaymentLink
import nl.brileto.designtest.actions.ChooseTagsAction
import nl.brileto.designtest.actions.EiInternReaction
import nl.brileto.designtest.actions.EventInsight
import nl.brileto.designtest.actions.InternAction
import nl.brileto.designtest.actions.InternPopop
import nl.brileto.designtest.actions.InternScanAction
import nl.brileto.designtest.actions.ShareActions
import nl.brileto.designtest.actions.WebLinks
import nl.brileto.designtest.activities.MapsActivity
import nl.brileto.designtest.activities.VideoActivity
import nl.brileto.designtest.extensions.forEachKeyValue
import nl.brileto.designtest.extensions.putLink
import nl.brileto.designtest.extensions.putParentNode
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.link.SelfContainedLinkInterface
import nl.brileto.designtest.nativemodules.wieowie.Wieowie
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.Dialogmaker
import nl.brileto.designtest.utilities.TestHelperClass
import nl.brileto.designtest.widgets.input.InputLinkWidget
import org.json.JSONObject

object ActionHandler {

    /**
     * Bundles the four values every action needs, so each handler and callback takes one
     * parameter. option_widget is null when the link was not triggered from a widget, and several
     * helpers check for that before using it.
     */
    data class DepInjection(val option_widget: Widget?,
                            val link: Link,
                            val page_fragment: PageFragment,
                            val activity: Activity) {

        /**
         * Returns the widget when there is one, otherwise the fragment's page. The !! throws if
         * there is neither a widget nor a page.
         */
        fun getClosestNode(): Node =
                option_widget ?: page_fragment.getPage()!!
    }

    /**
     * Will handle a standard action, basically this is the base console
     */
    fun widgetRequestsNavigationToLink(option_widget: Widget?, link: Link, page_fragment: PageFragment, activity: Activity) {
        // Logs every dispatched link, but only in the test build.
        if (AppController.is_test_app) {
            AlmaLog.d("Called: $link")
        }

        // A link from the navigation drawer closes the drawer's bottom sheet before the action
        // runs, so the new content is not hidden behind it.
        if (page_fragment.isNavigationDrawer) {
            //If this link comes from the drawer, close it
            DialogManager.closeIfBottomSheet()
        }

        val dep = DepInjection(option_widget, link, page_fragment, activity)
        // Exactly one branch runs per call. Action classes such as WebLinks or InternAction are
        // created fresh for each link, so they keep no state between taps.
        when (link.type) {
            Link.Types.TestLoopLink -> {
                TestHelperClass.openTestLoop(dep)
            }
            Link.Types.InternForwardLink -> {
                openInternForward(dep)
            }
            Link.Types.InternNative -> {
                openInternNative(dep)
            }
            Link.Types.ScrollToGroupLink -> {
                InternAction().scrollToGroupLink(dep)
            }
            Link.Types.InternPopup -> {
                InternPopop(dep).run()
            }
            Link.Types.InternLink -> {
                openInternLink(dep)
            }
            Link.Types.InternLoadLink -> {
                openInternLoadLink(dep)
            }
            Link.Types.InternLoadMore -> {
                openInternLoadMoreLink(dep)
            }
            Link.Types.InternSearchLink -> {
                openInternSearch(dep)
            }
            Link.Types.InternCallback -> {
                openInternCallback(dep)
            }
            Link.Types.InternActionLink -> {
                InternAction().openInternAction(dep)
            }
            Link.Types.InternPageTab -> {
                openInternPageTab(dep)
            }
            Link.Types.InternReactionEditorLink -> {
                EiInternReaction.openPopup(dep)
            }
            Link.Types.InternWidgetDelete -> {
                openInternWidgetDelete(dep)
            }
            Link.Types.InternWidgetLink -> {
                openInternWidget(dep)
            }
            Link.Types.WebLink -> {
                WebLinks().openUrlInBrowser(dep)
            }
            Link.Types.InternVideoLink -> {
                openVideo(dep)
            }
            Link.Types.InternPhotoLink -> {
                openPhotos(dep)
            }
            Link.Types.InternMapsLink -> {
                openInternMaps(dep)
            }
            Link.Types.InternUploadLink -> {
                openInternUpload(dep)
            }
            Link.Types.ExternalLink -> {
                WebLinks().openExternalLink(dep)
            }
            Link.Types.TelephoneLink -> {
                WebLinks().openPhone(dep)
            }
            Link.Types.InternTabLink -> {
                openInternTab(dep)
            }
            Link.Types.WhatsAppLink -> {
                WebLinks().openWhatsApp(dep)
            }
            Link.Types.ShareAppInvite -> {
                ShareActions().openInternFacebookAppInvite(dep)
            }
            Link.Types.InternPdfLink -> {
                WebLinks().openExternalPdfLink(dep)
            }
            Link.Types.MultiLink -> {
                openMultiLink(dep)
            }
            Link.Types.SetValueLink -> {
                openSetValue(dep)
            }
            Link.Types.InternSubmitLink -> {
                openInternSubmit(dep)
            }
            Link.Types.InternChainSubmit -> {
                openInternChainSubmit(dep)
            }
            Link.Types.ShareText -> {
                ShareActions().openInternFacebookShare(dep)
            }
            Link.Types.ScanLinkQR -> {
                InternScanAction.openInternScan(dep, true)
            }
            Link.Types.ScanLink -> {
                InternScanAction.openInternScan(dep, false)
            }
            Link.Types.ExternalShareLink -> {
                ShareActions().openShareLink(dep)
            }
            Link.Types.ExternMap -> {
                WebLinks().openExternalMap(dep)
            }
            Link.Types.AdyenPaymentLink -> {
                AdyenPaymentLink(dep).run()
            }
            Link.Types.MailToLink -> {
                WebLinks().openMail(dep)
            }
            Link.Types.InternChangeVisibility -> {
                openInternChangeVisibilty(dep)
            }
            Link.Types.InternSequenceLink -> {
                openInternSequenceLink(dep)
            }
            Link.Types.InternUpdateTabBadge -> {
                updateTabBadge(dep)
            }
            Link.Types.NoActionLink -> {
                AlmaLog.d("No action to: ${link.url}")
            }
            Link.Types.InternAlert -> {
                EventInsight().handleInternAlert(dep)
            }
            Link.Types.InternNoteEditor -> {
                EventInsight().handleInternNoteEditor(dep)
            }
            Link.Types.InternChooseTags -> {
                ChooseTagsAction().handleInternChooseTags(dep)
            }
            else -> {
                // Fallback for types without a branch above: a link class that carries its own
                // behaviour runs it with the same dep; anything else is only logged as an error.
                if (link is SelfContainedLinkInterface) {
                    link.run(dep)
                } else {
                    AlmaLog.e(Exception("Unknown link type $link"))
                }
            }
        }
    }

    /**
     * Continues the link's sequence first and closes the page after that. The close only happens
     * when the fragment was opened with shouldCloseAfterClick (see openInternLink) and the
     * activity is a MainActivity.
     */
    fun handleOnDone(dep: DepInjection) {
        dep.link.handleNextSequence(dep.option_widget, dep.page_fragment, dep.activity)

        if (dep.page_fragment.shouldCloseAfterClick && dep.activity is MainActivity) {
            (dep.activity).onBackOfAction()
        }
    }

    /**
     * The url carries the tab index, so url "2" selects the third tab. The index is stored on the
     * fragment even when its view or tab layout is missing, in which case nothing is selected on
     * screen.
     */
    private fun openInternPageTab(dep: DepInjection) {
        val tab_page_index = dep.link.url.saveTransformToInt(0)
        //Save chosen tab
        dep.page_fragment.selectedInPageTabTab = tab_page_index
        val tabs_view = dep.page_fragment.view?.findViewById<TabLayout>(R.id.tabs)
        tabs_view?.getTabAt(tab_page_index)?.select()
        handleOnDone(dep)
    }

    /**
     * Chains the child links in order: for items [A, B, C] it sets A→B, B→C and C→null, because
     * getOrNull(3) is null. The parent then points to A, or to a no-action link when there are no
     * items, and handleOnDone hands the chain to handleNextSequence.
     */
    private fun openInternSequenceLink(dep: DepInjection) {
        val link = dep.link
        link.link_items.forEachIndexed { i, link_item ->
            link_item.next_link_in_sequence = link.link_items.getOrNull(i + 1)
            AlmaLog.d("$i assemble link ${link_item.full_url} -> ${link_item.next_link_in_sequence?.full_url}")
        }
        //Add first as reference and go recursive
        link.next_link_in_sequence = link.link_items.firstOrNull() ?: Link.createNoActionLink()
        // Only walks and logs the assembled chain, starting at depth 0; it does not run any link.
        openInternSequenceLinkRecurprint(link, 0)
        handleOnDone(dep)
    }

    /**
     * Recurses once per link until the next link is null or not defined, logging each hop with its
     * depth i.
     */
    private fun openInternSequenceLinkRecurprint(link: Link, i: Int = 0) {
        AlmaLog.d("$i This link ${link.full_url} -> ${link.next_link_in_sequence?.full_url}")
        if (link.next_link_in_sequence != null
                && link.next_link_in_sequence!!.isDefined()) {
            openInternSequenceLinkRecurprint(link.next_link_in_sequence!!, i + 1)
        }
    }

    /**
     * Works only on the BASE page. Each key/value entry of intern_visibilty_groups goes to
     * InternChangeVisibiltyCallback. Nothing happens when the page or the map is null, and
     * handleOnDone is not called here.
     */
    private fun openInternChangeVisibilty(dep: DepInjection) {
        val link = dep.link

        val page_fragment = dep.page_fragment
        val page = page_fragment.getPage(PageFragment.PageType.BASE)
        if (page != null) {
            val visibilty_groups = link.intern_visibilty_groups
            visibilty_groups?.forEachKeyValue(InternChangeVisibiltyCallback(page, page_fragment, dep))
        }
    }

    private fun updateTabBadge(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        if(activity is MainActivity) {
            // The url must be a plain integer tab position; toInt throws NumberFormatException
            // otherwise. Outside a MainActivity the badge is skipped, but handleOnDone still runs.
            activity.setTabBadge(link.url.toInt(), dep.link.badge)
        }
        handleOnDone(dep)
    }

    /**
     * Turns each item into a dialog entry. The item's title is copied onto its link, so the chosen
     * link carries the label that was shown.
     */
    private fun openMultiLink(dep: DepInjection) {
        val link = dep.link

        val activity = dep.activity
        val option_widget = dep.option_widget

        val dialog_items
                = link.items.map { multi_link_item: Link.Item ->
            val new_link = multi_link_item.link
            new_link.title = multi_link_item.title
            Dialogmaker.DialogItems(multi_link_item.title,
                    new_link,
                    multi_link_item.icon)
        }

        // The chooser is shown only for a widget. The pre-selected value is the InputLinkWidget's
        // value, or an empty string for other widget types. handleOnDone runs right after show,
        // not after a choice is made.
        if (option_widget != null) {
            val s = option_widget as? InputLinkWidget
            val selected = s?.value?:""
            Dialogmaker(option_widget, dialog_items, link.title, selected, activity).show()
        }
        handleOnDone(dep)
    }

    /**
     * Shows the title but stores the url. With title "Yes" and url "1" the widget shows "Yes" and
     * holds "1"; with a blank title both are "1". Without a widget only handleOnDone runs.
     */
    private fun openSetValue(dep: DepInjection) {
        val link = dep.link
        val option_widget = dep.option_widget
        if (option_widget != null) {
            option_widget.updateValue(
                    if (link.title.isNotBlank()) link.title else link.url
                    , link.url)
        }
        handleOnDone(dep)
    }

    /**
     * Sends a GET with the current form data. The page update and any follow-up are left to
     * InternLoadLinkCallback.
     */
    private fun openInternLoadLink(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val form_data = getFormDataFromPageFragment(page_fragment)
        RestClient.defaultConnection.get(link, form_data, true, false,
                InternLoadLinkCallback(page_fragment, dep, activity))
    }

    /**
     * Same request as openInternLoadLink; only the callback differs, and it receives the result
     * for appending more content.
     */
    private fun openInternLoadMoreLink(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val form_data = getFormDataFromPageFragment(page_fragment)
        RestClient.defaultConnection.get(link, form_data, true, false,
                InternLoadMoreLinkCallback(page_fragment, dep, activity))
    }

    /**
     * Reloads the current fragment in place. Old widgets are removed first, so the loaded page
     * does not pile onto the previous widgets.
     */
    private fun openInternForward(dep: DepInjection) {
        val link = dep.link
        val page_fragment = dep.page_fragment

        page_fragment.removeOldWidgets()
        page_fragment.loadPage(link, PageFragment.LoadSettings())

        handleOnDone(dep)
    }

    /**
     * Only the url "wieowie" opens a native screen. Any other url just completes via handleOnDone.
     */
    private fun openInternNative(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        if (link.url == "wieowie") {
            val intent = Intent(activity, Wieowie::class.java)
            activity.startActivity(intent)
        }
        handleOnDone(dep)
    }

    /**
     * Opens the link as a new page on the MainActivity's stack. Returns early without handleOnDone
     * in the blocked and replace paths.
     */
    private fun openInternLink(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment
        if (activity is MainActivity) {

            // A tap from a page that is no longer on top of the stack, for example a second quick
            // tap while a page is being pushed, is ignored.
            if (!activity.bigFragmentManager.isSameAsStackTop(page_fragment)) {
                AlmaLog.d("Blocked a request another page on the same stack")
                return
            }

            // The new page stays in the same tab. closeAfterClick is passed on so that its later
            // handleOnDone pops it again.
            val page_fragment_new = PageFragment.newInstance(activity, page_fragment.partOfTab)
            if (link.closeAfterClick) {
                page_fragment_new.shouldCloseAfterClick = true
            }

            val args = Bundle()
            args.putLink(link)
            page_fragment_new.arguments = args
            //The sidemenu has top level
            val animation = if(link.transition=="bottom") {
                 BigFragmentManager.Animation.SLIDE_BOTTOM
            } else {
                BigFragmentManager.Animation.FADE
            }
            // With event-insight builds or a top-left menu, a link marked top-level from the
            // navigation replaces the stack content instead of being pushed on top.
            if (AppController.is_eventinsight
                    || (activity.authenticationResult?.topLeftMenu == true)) {
                if (link.isTopFromNavigation) {
                    activity.bigFragmentManager.replace(page_fragment_new, animation)
                    return
                }
            }
            activity.bigFragmentManager.push(page_fragment_new, animation)
        } else {
            AlmaLog.e(Exception("Intern link not on the MainActivity"))
        }
    }

    /**
     * Posts the page's form data followed by the widget's own data. Without a widget nothing is
     * sent and only an error is logged.
     */
    private fun openInternCallback(dep: DepInjection) {
        val link = dep.link
        val page_fragment = dep.page_fragment
        val option_widget = dep.option_widget
        if (option_widget != null) {
            val form_data = getFormDataFromPageFragment(page_fragment)
            form_data.putAll(option_widget.formData())
            RestClient.defaultConnection.post(link, form_data,
                    InternCallbackResponse(option_widget, dep, page_fragment))
        } else {
            AlmaLog.e(Exception("openInternCallback without a widget"))
        }
    }

    private fun openInternWidget(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment
        val option_widget = dep.option_widget

        // The progress dialog is shown before the widget check, so the no-widget branch must
        // dismiss it itself; otherwise InternWidgetCallback gets it.
        val dialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_loading))

        if (option_widget != null) {
            val form_data = getFormDataFromPageFragment(page_fragment)
            RestClient.defaultConnection.post(link, form_data,
                InternWidgetCallback(dialog, page_fragment, activity, dep, option_widget))
        } else {
            dialog.safeDismiss()
            AlmaLog.e(Exception("openInternWidget without a widget"))
        }
    }

    /**
     * Deletes the widget on screen before the request and keeps what deleteWidget returned for
     * each group, so a failed request can restore it. The !! throws when the link has no widget.
     */
    private fun openInternWidgetDelete(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment
        val option_widget = dep.option_widget

        //Remove the widgets from the pages
        //Execute the request
        //When failed, revert the widgets on the pages

        val group = option_widget!!.parent
        if (group is WidgetGroup) {
            // Prefers the in-page view and refreshes only that part; otherwise it edits the base
            // page and redraws it. With neither page, an empty list is kept.
            val page_visible = page_fragment.getPage(PageFragment.PageType.INPAGE)
            val page_base = page_fragment.getPage(PageFragment.PageType.BASE)
            val old_widgets : List<List<Widget>>
            AlmaLog.d("Deleting widget ${option_widget.widgetType} ")
            if (page_visible != null) {
                old_widgets = page_visible.groups.map { it.deleteWidget(option_widget) }
                page_fragment.applyPartialPage(page_visible)
            } else if (page_base != null) {
                old_widgets = page_base.groups.map { it.deleteWidget(option_widget) }
                page_fragment.applyPage(page_base)
            } else {
                old_widgets = listOf()
            }

            // The DELETE carries an empty FormData; the link alone identifies what to delete.
            val form_data = FormData()
            RestClient.defaultConnection.delete(link, form_data,
                    InternWidgetDeleteCallback(page_fragment, activity, dep, old_widgets))
        }
        else{
            AlmaLog.d("No widget group found")
        }
    }

    /**
     * Restores the saved widget lists after a failed delete. The same lists are written to both
     * the INPAGE and BASE pages, then each is redrawn.
     */
    fun openInternWidgetDeleteResetWidgets(fragment: PageFragment, old_widgets: List<List<Widget>>) {
        val page_visible = fragment.getPage(PageFragment.PageType.INPAGE)
        if (page_visible != null) {
            // zip pairs group i with list i and stops at the shorter side. With 3 groups and 2
            // saved lists, groups becomes the first two groups only.
            page_visible.groups = page_visible.groups.zip(old_widgets).map { (group: WidgetGroup, widgets: List<Widget>) ->
                group.widgets = widgets; group
            }
            fragment.applyPartialPage(page_visible)
        }
        val page_base = fragment.getPage(PageFragment.PageType.BASE)
        if (page_base != null) {
            page_base.groups = page_base.groups.zip(old_widgets).map { (group: WidgetGroup, widgets: List<Widget>) ->
                group.widgets = widgets; group
            }
            fragment.applyPage(page_base)
        }
    }

    /**
     * Submits the form and the link's parameters together, in that order, into a new FormData.
     */
    private fun openInternChainSubmit(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        // The dialog is shown before the stack check, so the blocked path dismisses it before
        // returning.
        val dialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_submit_form))
        val form_data = FormData()

        if (activity is MainActivity && !activity.bigFragmentManager.isSameAsStackTop(page_fragment)) {
            AlmaLog.d("Blocked a request another page on the same stack")
            if (dialog != null) dialog.safeDismiss()
            return
        }
        //Voeg form values toe
        form_data.putAll(getFormDataFromPageFragment(page_fragment))
        //Voeg link parameters toe
        form_data.putAll(link.parameters)

        RestClient.defaultConnection.post(link, form_data,
                ChainSubmitCallback(dialog, activity, page_fragment, link, dep))
    }

    /**
     * Unlike the chain submit there is no stack check. The request goes through postWithSession,
     * and SubmitCallback owns the dialog.
     */
    private fun openInternSubmit(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment
        val dialog = ProgressDialog.show(activity, null, activity.getString(R.string.app_submit_form))
        //Voeg form values toe
        val form_data = getFormDataFromPageFragment(page_fragment)
        //Voeg link parameters toe
        form_data.putAll(link.parameters)
        RestClient.defaultConnection.postWithSession(link, form_data,
            SubmitCallback(dialog, page_fragment, activity, dep))
    }

    /**
     * Returns true only when the response has a "session" object that SessionManager accepts. In
     * that case a new MainActivity is started with an AuthenticationResult built from the
     * response; otherwise nothing is started.
     */
    fun handleTokenSet(response: JSONObject, activity: Activity): Boolean {
        if (response.has("session")) {
            if (SessionManager.getInstance().handleSessionObject(response.getJSONObject("session"))) {
                val result = AuthenticationResult(response, null)
                MainActivity.startNewMainActivity(activity, result)
                return true
            }
        }
        return false
    }

    /**
     * Collects the page's form data first and then the data of each currently active widget, in
     * that order, into a new FormData.
     */
    private fun getFormDataFromPageFragment(page_fragment: PageFragment): FormData {
        val form_data = FormData()
        page_fragment.getPage()?.let {
            form_data.putAll(it.formData())
        }

        page_fragment.currentActiveWidgets
                .forEach { widget -> form_data.putAll(widget.formData()) }

        return form_data
    }

    /**
     * Pushes a new page that gets both the link and the closest node as its parent. Unlike
     * openInternLink, handleOnDone runs even when the request was blocked or not on a
     * MainActivity.
     */
    private fun openInternSearch(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment
        if (activity is MainActivity) {
            if (!activity.bigFragmentManager.isSameAsStackTop(page_fragment)) {
                AlmaLog.d("Blocked a request another page on the same stack")
            } else {
                val page_fragment_new = PageFragment.newInstance(activity, page_fragment.partOfTab)
                val args = Bundle()
                args.putLink(link)
                args.putParentNode(dep.getClosestNode())
                page_fragment_new.arguments = args
                activity.bigFragmentManager.push(page_fragment_new, BigFragmentManager.Animation.FADE)
            }
        } else {
            AlmaLog.e(Exception("Intern link not on the MainActivity"))
        }
        handleOnDone(dep)
    }

    private fun openInternMaps(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity

        val intern_link = Intent(activity, MapsActivity::class.java)
        // MapsActivity gets the full url, with parameters, under the key "map".
        intern_link.putExtra("map", link.full_url)
        activity.startActivity(intern_link)
        handleOnDone(dep)
    }

    private fun openVideo(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity

        val video_link = Intent(activity, VideoActivity::class.java)
        // The video screen always starts at position 0 and plays the link's url.
        video_link.putExtra("position", 0)
        video_link.putExtra("url", link.url)

        activity.startActivity(video_link)
        handleOnDone(dep)
    }

    private fun openPhotos(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        // The url holds several media entries separated by "|", so "a.jpg|b.jpg" opens a gallery
        // with two items.
        MediaServerUtil.openGallery(activity, link.url.split("|"))

        handleOnDone(dep)
    }

    private fun openInternUpload(dep: DepInjection) {
        val link = dep.link
        val fragment = dep.page_fragment

        // Starts a picker for one image from folder view. Its result arrives later in the fragment
        // under REQUEST_CODE_PICKER, so storing the upload url right after start is early enough.
        ImagePicker.create(fragment)
                .single()
                .folderMode(true)
                .limit(1)
                .start(PageFragment.REQUEST_CODE_PICKER)
        fragment.uploadUrlForImages = link.image_upload
        handleOnDone(dep)
    }

    private fun openInternTab(dep: DepInjection) {
        val link = dep.link
        val fragment = dep.page_fragment
        //Waer er meerdere tabs naast elkaar, dan zorg ik voor delegate callbacks

        val tab_page_index = try {
            link.url.toInt()
        } catch (e: Exception) {
            0
        }
        fragment.onActivityAvailable(InternTabCallback(tab_page_index))
        handleOnDone(dep)
    }
}
