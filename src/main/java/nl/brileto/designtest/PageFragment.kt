/*
 * Shows one server-described page of widgets: a Link is turned into a Page, either from content
 * already carried by the link, from the local cache or from a network request, and the Page is
 * then applied to the inflated view. Applying a page sets the header menu, the background, the
 * bottom widgets and the main list (a RecyclerView or a single scroll list), or draws in-page tabs
 * whose pages are fetched separately and applied partially. As the WidgetDelegate, the fragment
 * receives navigation, messages, errors and activity results from its widgets. Page actions put
 * links into the run_queue of matching pages across all fragments kept in PageFragmentMemory, and
 * handleQueue drains them on resume, on visibility and after each apply. All access to the
 * activity and root view goes through onActivityAvailable, which runs its block only while both
 * exist and the activity is not destroyed.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.esafirm.imagepicker.features.ImagePicker
import com.facebook.CallbackManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.util.UUID

import nl.brileto.designtest.cache.SQLiteDbHelper
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.callbacks.AlmanCallbackWithReturn
import nl.brileto.designtest.classiwidgets.ClassiCalendarWidget
import nl.brileto.designtest.classiwidgets.ClassiInputTextBigWidget
import nl.brileto.designtest.classiwidgets.ClassiInputTextOverridableWidget
import nl.brileto.designtest.eiwidgets.EiMapWidget
import nl.brileto.designtest.eiwidgets.EiTimetableWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.*
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.structure.WidgetValidatorInterface
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.support.WidgetScrollAdapter
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.FullscreenWidget
import nl.brileto.designtest.utilities.ImageUploadPubSub
import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.datastructures.PageAction
import nl.brileto.designtest.utilities.datastructures.PageTab
import nl.brileto.designtest.utilities.datastructures.TabDescription
import nl.brileto.designtest.utilities.datastructures.TopLeftBadge
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import nl.brileto.designtest.utilities.events.DirectOpenBroadcast
import nl.brileto.designtest.utilities.events.RequestUpdateBadgeCount
import nl.brileto.designtest.widgets.CountdownWidget
import nl.brileto.designtest.widgets.DatingWidget
import nl.brileto.designtest.widgets.LoadMoreWidget
import nl.brileto.designtest.widgets.LustrumWidget
import nl.brileto.designtest.widgets.MapsWidget
import nl.brileto.designtest.widgets.MunicipalityLocationWidget
import nl.brileto.designtest.widgets.SoundcloudWidget

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The lifecycle order matters here. onAttach stores the activity, onCreate registers the fragment
 * in PageFragmentMemory and onCreateView builds the root view. onStart registers on the EventBus
 * and loads or applies the page, onStop unregisters and onDestroy tears down the widgets and
 * leaves PageFragmentMemory.
 */
class PageFragment: Fragment(), WidgetDelegate {

    /**
     * isScrollToTop is fixed from isRefresh when the object is built. LoadSettings(true) therefore
     * refreshes and scrolls to the top, while LoadSettings() does neither.
     */
    data class LoadSettings(val isRefresh: Boolean = false) {
        val isScrollToTop: Boolean = isRefresh
    }

    companion object  {
        /**
         * Only the activity and the tab id are set here. onCreateView, onStart and
         * createPlaceholderMenu read arguments with !!, so the caller must also attach an
         * arguments bundle before the fragment starts.
         */
        fun newInstance(activity: Activity, tabid: Int): PageFragment {
            val f = PageFragment()
            f.dontUseTheActivity = activity
            f.partOfTab = tabid
            return f
        }

        /**
         * These request codes are matched in onRequestPermissionsResult and onActivityResult to
         * route camera and image-picker results.
         */
        val CAMERA_UPLOAD_ID = 3333
        val REQUEST_CODE_PICKER = 13424
    }


    /**
     * loadPage sets this to true for links with transition "bottom". The header then shows the
     * "cl-icon-x-black" back icon and uses pageMode "dialog".
     */
    var isNewStack = false
    /**
     * basePage is the page loaded from this fragment's own link. inpageTabPage is the page of the
     * selected in-page tab and takes precedence wherever both are consulted.
     */
    internal var basePage: Page? = null
    internal var inpageTabPage: Page? = null
    var isNavigationDrawer = false

    /**
     * With the default BOTH, the in-page tab page is returned when present, otherwise the base
     * page, and null when neither is set.
     */
    fun getPage(type: PageType = PageType.BOTH) : Page? {
        return when(type){
            PageType.BASE -> this.basePage
            PageType.INPAGE -> this.inpageTabPage
            PageType.BOTH -> (this.inpageTabPage ?: this.basePage)
        }
    }

    /**
     * Replaces whichever page is currently active. Both branches do a full applyPage, header
     * included.
     */
    fun setPage(page: Page){
        if (inpageTabPage != null) {
            inpageTabPage = page
            applyPage(inpageTabPage!!)
        } else {
            basePage = page
            applyPage(basePage!!)
        }
    }

    /**
     * Only currentActiveWidgets are checked, so bottom widgets and widgets in hidden groups never
     * count as invalid.
     */
    override fun thereIsAnInvalidWidget():Boolean{
        return  this.currentActiveWidgets.any { (it is WidgetValidatorInterface) && !it.isValid() }
    }

    /**
     * This is the flattened list built by applyPagePrepareWidgets from the shown groups, in
     * display order. Search filtering, badge sums, activity results and messages all walk this
     * list.
     */
    var currentActiveWidgets = listOf<Widget>()

    var hideNavigation = false
    var adapter: WidgetScrollAdapter? = null

    /**
     * Groups whose tabGroup is -1 are shown for every value. Other groups are shown only when
     * their tabGroup equals this value.
     */
    var selectedTabGroup = 0
    /**
     * This is the index into pageTabs. onCreate resets it to 0, and tab selection updates it
     * before openInPageTab runs.
     */
    var selectedInPageTabTab = 0
    /**
     * The single-list scroll listener writes this value, and onResume hands it back to the menu
     * controller.
     */
    var previous_scroll = 0

    /**
     * When true, applyPageApplyMainContent always uses the single scroll list instead of the
     * RecyclerView.
     */
    var forceUsageListSingle = false
    /**
     * The setter is private, so only newInstance assigns it. onResume uses it to select the
     * matching tab in MainActivity, except in the navigation drawer.
     */
    var partOfTab = 0
        private set

    /**
     * When true, broadcastPageAction drains this fragment's queue at once. Otherwise queued links
     * wait for the next resume, visibility change or apply.
     */
    var shouldInvokeActionsDirect = false
    var shouldCloseAfterClick = false

    /**
     * url is the upload endpoint used after cropping. shape1 and shape2 choose the crop shape and
     * aspect ratio, depending on nextUploadIsSecondShape.
     */
    data class ImageUploadSettings(val url: String, val name1: String, val name2: String,
                                   val shape1: String, val shape2: String)

    var uploadUrlForImages: ImageUploadSettings? = null

    private var mCropImageUri: Uri? = null
    var uploadUriOriginal: Uri? = null

    /**
     * The listener is created once and reused. Each tab redraw removes it before changing tabs and
     * adds it back afterwards, so it is never registered twice.
     */
    var tabListener: TabLayout.OnTabSelectedListener? = null
    /**
     * Holds the last visibility passed to showLoader, recorded even when the loader closure cannot
     * run.
     */
    internal var last_loader_state = false
    internal var menuController: MenuController? = null

    private var parentNode: Node? = null

    /**
     * By default links pass through unchanged. handleSearch swaps in an interceptor that clears
     * focus and hides the keyboard. Only widgetRequestsNavigationToLink applies it; the
     * WithoutWidget variant does not.
     */
    private var linkInterceptor: AlmanCallbackWithReturn<Link, Link> = AlmanCallbackWithReturn { it }

    fun setLinkInterceptor(link: AlmanCallbackWithReturn<Link, Link>) {
        linkInterceptor = link
    }

    private var dontUseTheActivity: Activity? = null
    private var globalViewReference: View? = null

    /**
     * Runs success only when both the stored activity and the root view are set and the activity
     * is not destroyed. Otherwise nothing happens, so every UI step routed through here is
     * silently skipped before onCreateView or after the activity is gone.
     */
    fun onActivityAvailable(success: (a: Activity, b: View) -> Unit) {
        val a = dontUseTheActivity
        val b = globalViewReference
        if (a != null && b != null) {
            if (!a.isDestroyedBackwardCompat()) {
                success(a, b)
            }
        }
    }

    /**
     * Same checks as the overload above, but fail runs when either reference is missing or the
     * activity is destroyed.
     */
    fun onActivityAvailable(success: (a: Activity, b: View) -> Unit, fail: () -> Unit) {
        val a = dontUseTheActivity
        val b = globalViewReference
        if (a != null && b != null) {
            if (!a.isDestroyedBackwardCompat()) {
                success(a, b)
            } else {
                fail()
            }
        } else {
            fail()
        }
    }

    /**
     * uuid of fragment
     */
    private var uuid = UUID.randomUUID()

    /**
     * Each instance gets its own random UUID, so this compares fragment identity rather than page
     * content.
     */
    fun is_the_same(pf: PageFragment): Boolean {
        return this.uuid == pf.uuid
    }

    /**
     * Inside this class the name activity resolves to this private string rather than to the
     * fragment's activity, so the activity can only be reached through onActivityAvailable.
     */
    private val activity: String = "Don't use this but use onActivityAvailable"

    private var link: Link? = null

    /**
     * Returns null when no link is set or when the link carries no runAfterFragmentClose.
     */
    fun runThisLinkAfterClose(): Link? {
        return link?.runAfterFragmentClose
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // also when the system made this fragment again, without newInstance
        dontUseTheActivity = requireActivity()
    }

    /**
     * The matching PageFragmentMemory.remove happens in onDestroy. While registered, this fragment
     * receives page actions broadcast by other fragments.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectedInPageTabTab = 0
        PageFragmentMemory.append(this)
    }

    /**
     * Finds all pages that can be filled
     */
    fun findPages() : List<Page> {
        var pages = listOf<Page>()
        basePage?.let {
            pages += it
        }

        inpageTabPage?.let {
            pages += it
        }

        tabCache.iterator().forEach { pages += it.value }

        return pages
    }

    /**
     * Handle the queue on page
     */
    fun handleQueue() {
        // Base queue links come before in-page tab links. The lists are copied first, then entries
        // matching the two predicate objects are removed from each run_queue, and only the copied
        // links are run below.
        val pageAction = (basePage?.run_queue?.toList() ?: listOf())+(inpageTabPage?.run_queue?.toList() ?: listOf())

        basePage?.run_queue?.removeAll(PageFragmentHandleQueueClosure)
        inpageTabPage?.run_queue?.removeAll(PageFragmentHandleInPageTabQueueClosure)

        // Each link is navigated as an action link, so the double-click guard never blocks it. An
        // exception from one link is logged and the remaining links still run.
        for (action: Link in pageAction) {
            try {
                AlmaLog.d("Handling on page ${basePage?.url ?: " -- " }/${inpageTabPage?.url ?: " -- " } action $action");
                widgetRequestsNavigationToLinkWithoutWidget(action, true)
            } catch (e: Exception) {
                AlmaLog.d(action.toString())
                AlmaLog.e(e)
            }
        }

    }

    /**
     * Every object in the "actions" array becomes a PageAction and is broadcast. The own queue is
     * then drained so CURRENT_PAGE actions run right away. Any failure, including malformed JSON,
     * is logged together with the JSON pretty-printed at indent 2.
     */
    override fun handleOptionalActionFromJson(json: JSONObject) {
        try {
            if (json.has("actions")) {
                val objects = json.getJSONObjectArray("actions")
                val actions = objects.map { PageAction.fromJson(it) }
                for (action in actions) {
                    AlmaLog.d("Found PageAction in JSON $action")
                    broadcastPageAction(action)
                }
                handleQueue()
            }
        } catch (e: Exception){
            AlmaLog.d(json.toString(2))
            AlmaLog.e(e)
        }
    }

    /**
     * Drains the queue when a pager makes this page visible, so actions queued while it was
     * offscreen run then.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser);
        AlmaLog.d("Visibiltiy $isVisibleToUser")

        if (isVisibleToUser) {
            handleQueue()
        }
    }

    /**
     * Drains pending actions, rebuilds the header from the base page, restores the saved scroll in
     * the menu controller and re-selects this fragment's tab. Tab selection is skipped in the
     * navigation drawer.
     */
    public override fun onResume() {
        super.onResume()
        handleQueue()

        val page = basePage
        page?.let {

            onActivityAvailable({ a, b ->

                observableHandlersetHeader(it, a)
                menuController?.setScrollY(previous_scroll)

                if (!isNavigationDrawer){
                    if (a is MainActivity) {
                        a.tabManager.selectAndPaintView(partOfTab)
                    }
                }

            })
        }
    }

    override fun preloadNewLink(link: Link) {
        onActivityAvailable(PageFragmentPreloadNewLinkClosure(link))
    }

    /**
     * Calls onDestroy on all widgets of the base page. This is a cleanup method
     */
    fun removeOldWidgets(){

        basePage?.groups?.let { groups ->
            for (group in groups) {
                for (widget in group.widgets) {
                    widget.onDestroy()
                }
            }
        }
        basePage?.bottom_widgets?.let { groups ->
            for (group in groups) {
                for (widget in group.widgets) {
                    widget.onDestroy()
                }
            }
        }

    }

    /**
     * Widgets are destroyed before super.onDestroy. After that the fragment leaves
     * PageFragmentMemory and no longer receives broadcast page actions.
     */
    override fun onDestroy() {

        removeOldWidgets()


        super.onDestroy()
        PageFragmentMemory.remove(this)
    }

    /**
     * Replace a widget group with a number of other widgets
     */
    fun replaceWidgets (replace: List<JSONObject>) {
        var page = inpageTabPage ?: basePage

        page?.let {
            var change = false
            val result = it.groups.map  { group ->
                val matches = replace.filter { it.getString("replace_identifier") == group.identifier }
                if (matches.isNotEmpty()) {
                    change = true
                    matches.map { WidgetGroup(it, group.parent) }
                } else {
                    listOf(group)
                }
            }

            if (change) {
                it.groups = result.flatten()
            }


            /**
             * Load bottom groups as well
             */
            var changeBottom = false
            val result2 = it.bottom_widgets.map  { group ->
                val matches = replace.filter { it.getString("replace_identifier") == group.identifier }
                if (matches.isNotEmpty()) {
                    changeBottom = true
                    matches.map { WidgetGroup(it, group.parent) }
                } else {
                    listOf(group)
                }
            }

            if (changeBottom) {
                it.bottom_widgets = result2.flatten()
            }

            AlmaLog.d("CHANGE $change $changeBottom")


            // An in-page tab page gets a partial apply, which leaves the header and tabs alone.
            // The base page gets a full apply.
            if (inpageTabPage != null) {
                inpageTabPage = it
                applyPartialPage(inpageTabPage!!)
            } else {
                basePage = it
                applyPage(basePage!!)
            }
        }
    }

    /**
     * Strips every LoadMoreWidget from the existing groups, changing their widget lists in place,
     * then appends one new group per JSON object with the active page as parent. The result is
     * applied partially for a tab page and fully for the base page.
     */
    fun appendWidgets (replace: List<JSONObject>) {
        var page = inpageTabPage ?: basePage

        page?.let {

            val result = replace.map { WidgetGroup(it, page) }

            it.groups = it.groups
                    .map { it.widgets = it.widgets.filter { it !is LoadMoreWidget }; it }
                    .plus(result)

            if (inpageTabPage != null) {
                applyPartialPage(it)
            } else {
                applyPage(basePage!!)
            }

        }

    }



    /**
     * Builds a synthetic group whose only widget is a "load_more_widget" pointing at
     * load_more_link's full URL. The group has an empty name, no header and random hash and id.
     * Groups that start with an earlier LoadMoreWidget are dropped first, so repeated applies
     * leave one trailing load-more group.
     */
    private fun applyPageLoadMoreButton(page: Page){

        // Append load more widget if set
        if (page.load_more_link.isDefined()) {
            val object_model = JSONObject()
            object_model.put("name", "")
            object_model.put("hash", UUID.randomUUID().toString())
            object_model.put("header_type", "none")

            val link_model = JSONObject()
            link_model.put("url", page.load_more_link.full_url)

            val widget_model = JSONObject()
            widget_model.put("widget-type", "load_more_widget")
            widget_model.put("id", UUID.randomUUID().toString())
            widget_model.put("link", link_model)

            val widgets = JSONArray()
            widgets.put(widget_model)
            object_model.put("widgets", widgets)

            // Drop groups that start with an earlier load more widget
            page.groups = page.groups.filter { it.widgets.firstOrNull() !is LoadMoreWidget }

            val nw = WidgetGroup(object_model, null)
            page.groups = page.groups + nw

        }


    }

    /**
     * When true, startCropImageActivity uses shape2 instead of shape1. The permission and
     * image-picker paths reset it to false.
     */
    var nextUploadIsSecondShape = false

    /**
     * Maps an in-page tab index to (first visible adapter position, pixel top of the first child).
     * storeOldScroll writes it and tab selection reads it back to restore the list position.
     */
    val tabPosition = hashMapOf<Int, Pair<Int,Int>>()

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.pagefragment_list, null, false)
        // Reset so the first observableHandlerdrawInPageTabs on this new view always rebuilds the
        // tabs.
        tabsHashMemory = -1

        // Must be set before onActivityAvailable below, because that helper requires a root view
        // before it creates the menu controller.
        globalViewReference = v

        if (hideNavigation) {
            v.findViewById<AppBarLayout>(R.id.app_bar_layout).visibility = View.GONE
        }

        onActivityAvailable({ a, g ->
            menuController = MenuController(g, a)
            createPlaceholderMenu()
        })

        val globalViewReferenceG = globalViewReference!!

        val search_bar_text_field = globalViewReferenceG.findViewById<AppCompatEditText>(R.id.search_on_page_text)
        // The clear cross is shown only when the search field already holds non-blank text.
        v.findViewById<ImageHolder>(R.id.inpage_search_cross).apply {
            if (search_bar_text_field.text.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }

        val searchIcon = v.findViewById<ImageHolder>(R.id.inpage_search_icon)
        searchIcon.setImage("md-search", AppColor.grey().toInt())

        v.findViewById<ImageHolder>(R.id.inpage_search_cross)
                .setImage("md-close", AppColor.grey().toInt())

        // Clearing the field also clears its focus and re-runs the filter with an empty string,
        // which makes every widget match again, provided searchMatch matches the empty string.
        v.findViewById<ImageHolder>(R.id.inpage_search_cross).setOnClickListener {
            search_bar_text_field.setText("")
            search_bar_text_field.clearFocus()

            filterItemsBySearchValue("")
        }

        // Every text change re-filters the list and toggles the clear cross to match whether the
        // text is blank.
        search_bar_text_field.setOnTextChanged { changedText: CharSequence?, a, b, c ->
            changedText?.toString()?.let{
                AlmaLog.d("Search $it")
                filterItemsBySearchValue(it)
            }
            v.findViewById<ImageHolder>(R.id.inpage_search_cross).apply {
                if (changedText.isNullOrBlank()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                }
            }

        }

        // Both swipe layouts trigger refreshPage. Only one is visible at a time, depending on the
        // list mode chosen in applyPageApplyMainContent.
        v.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            refreshPage()
        }

        v.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).setOnRefreshListener {
            refreshPage()
        }


        // The arguments bundle is required here. A parent node colours the element frame and
        // bottom bar with its background colour lightened by 90, or white when the node has no
        // such colour.
        val argz = arguments!!
        if (argz.containsKey("parentNode")) {
            val parent = argz.getParentNode()

            globalViewReference?.let {g ->
                val colors = parent?.let {
                    it.colorWithName(Node.Colors.BackgroundColor)?.lighten(90)
                }

                val bgColor = colors ?: AppColor.white()

                g.findViewById<FrameLayout>(R.id.background_for_elements_frame)
                        .setBackgroundColor(bgColor.toInt())

                g.findViewById<LinearLayout>(R.id.bottom_items)
                        .setBackgroundColor(bgColor.toInt())

            }
        }


        return globalViewReference!!

    }

    /**
     * Removes the link's cached content from Async before a refreshing load, so the page comes
     * from the server. Nothing happens while no link is set.
     */
    fun refreshPage(){
        link?.let {
            Async.removeLink(it)
            loadPage(it, LoadSettings(true))
        }
    }

    /**
     * The first pass hides every widget whose searchMatch fails. The second walks the list
     * backwards, so each header is reached after the widgets below it. cache_hiden stays true
     * until a visible widget is seen, and a visible group header takes that flag and resets it.
     * For [G1, w1, G2, w2] with only w2 hidden, G2 becomes hidden and G1 stays visible. Headers
     * already hidden by the first pass are skipped.
     */
    private fun filterItemsBySearchValue(search_string: String) {
        AlmaLog.d("The actual search $search_string")

        for (s in currentActiveWidgets) {

            if (s.searchMatch(search_string)) {
                s.hidden = false
            } else {
                // hide search object that do not match
                s.hidden = true
            }
        }

        // Hide group headers that have no visible widgets below them
        var cache_hiden = true
        for (s in currentActiveWidgets.reversed()) {
            if (s.hidden) {

            } else {
                if (s is WidgetGroup) {
                    s.hidden = cache_hiden
                    cache_hiden = true
                    continue
                }
                cache_hiden = false
            }


        }

        // Only the RecyclerView adapter is notified; the single-list layout is not redrawn here.
        view?.let {
            val view = it.findViewById<RecyclerView>(R.id.my_recycler_view)
            view?.let {
                val adapter = it.adapter
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Only the navigation drawer's fragment acts. It sums badgeCount over its active widgets and
     * posts a sticky TopLeftBadge, so subscribers registering later still get the latest total.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun broadcastUpdateBadgeCount(event: RequestUpdateBadgeCount) {
        if (isNavigationDrawer){
            val badgeCount = currentActiveWidgets.sumOf{it.badgeCount()}
            EventBus.getDefault().postSticky(TopLeftBadge(badgeCount))
        }
    }

    /**
     * Re-sends the menu controller's current data to itself so the header redraws with the new
     * badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTopBadgeUpdate(event: TopLeftBadge) {
        menuController?.let {
            it.update(it.current)
        }
    }

    /**
     * EventBus registration spans onStart to onStop, so broadcasts and badge events reach only
     * started fragments.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * On the first start the link, page and parent node come from the arguments. A missing link
     * becomes "intern-action:back", which loadPage treats as the back kill switch. A stored page
     * wins over a search link, which wins over loading the link. With a page, onResume is also
     * called directly to set header and tab state.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)

        // Nothing set yet, so take link, page and parent node from the arguments.
        if (this.link == null && basePage == null && parentNode == null) {
            val args = this.arguments!!
            this.link = args.getLink() ?: Link.applyString("intern-action:back")
            basePage = args.getPage()
            parentNode = args.getParentNode()
        }

        val link = this.link

        if (basePage != null) {
            AlmaLog.d("onStart: from page")
            applyPage(basePage!!)

            onResume()
        } else if (link != null && link.equalsType(Link.Types.InternSearchLink)) {
            handleSearch(link)
        } else if (link != null){

            AlmaLog.d("onStart: from link")
            loadPage(link, LoadSettings())
        } else {
            AlmaLog.e(Exception("No basePage or link available for this page fragment"))
        }

    }

    /**
     * Gives the header immediate defaults before the page loads: the link's title (or empty), a
     * white bar, grey text and the "default" style. Parent node colours are applied first. Nothing
     * happens while the menu controller has no current data.
     */
    fun createPlaceholderMenu(){

        val data = menuController?.current

        data?.let {

            /*
            * Set some immediate defaults
            * */
            val args = this.arguments!!

            val parent = args.getParentNode()

            parent?.let {
                menuController?.setColors(it)
            }

            val title = link?.title ?: ""

            val updateValue = it.copy(
                    title = title
                    , topBarColor = AppColor("#FFFFFF")
                    , textColor = AppColor("#CCCCCC")
                    , style = "default"
            )

            menuController?.update(updateValue)
        }

    }

    /**
     * The link already carries the result page under "page" and is applied at once; getJSONObject
     * throws when that key is missing. For MainActivity the header becomes a search bar. Its back
     * action clears the query and goes back, and each submitted query shows the loader instantly
     * and runs searchWithQuery with the same link URL and parent node.
     */
    fun handleSearch(link: Link){

        // First handle page to update the search results under the hood.
        link.linkContent?.let {
            val pl = it.getJSONObject("page")
            val p = Page(pl, parentNode)
            basePage = p
            applyPage(basePage!!)
        }

        this.showLoader(false)

        onActivityAvailable({a, g ->

            if (a is MainActivity) {

                val menu_data = menuController?.current

                val text_view = g.findByIdAndType<EditText>(com.letsgetdigital.app2657.R.id.header_search_field)
                val func_on_back = AlmanCallback<View> {
                    menuController?.setQueryString("")
                    a.onBackPressed()
                }

                val data = menu_data?.copy(
                          menuItems = emptyList()
                        , topBarColor = parentNode?.colorWithName(Node.Colors.BrandBackgroundColor) ?: AppColor.grey()
                        , textColor = parentNode?.headerTextColor() ?: AppColor.white()
                        , searchEnabled = true
                        , backCallback = func_on_back
                        , searchHint = Translations.getString(a, R.string.app_search)
                        , searchButtonClick = null
                        , searchQueryCallbackHolder = AlmanCallback<String>{ query ->
                        // Redo search with custom query
                        showLoader(true, true)
                        RestClient.defaultConnection.searchWithQuery(link.url, query, this.parentNode, PageFragmentShowSearchResultsClosure(this, this))

                    }
                )

                data?.let {
                    menuController?.update(it)

                    // The field is focused only once per fragment, after layout via post, so
                    // re-applying the page does not pop the keyboard again.
                    if (!this.hasSearchBeenFocusedBefore) {
                        hasSearchBeenFocusedBefore = true
                        text_view.post {
                            // Request the focus
                            text_view.requestFocus()
                            a.getKeyboardFocus(text_view)
                        }
                    }
                }


                // From now on every widget navigation first clears the search focus and hides the
                // keyboard, then passes the link on unchanged.
                linkInterceptor = AlmanCallbackWithReturn {
                    text_view.clearFocus()
                    a.hideKeyboard()
                    it
                }


                basePage?.let {
                    setBackground(it)
                }

            }

        })
    }

    var hasSearchBeenFocusedBefore = false

    /**
     * Saves the current tab's scroll as adapter position plus pixel offset. Nothing is stored if
     * the layout manager is not a LinearLayoutManager or the list has no child.
     */
    fun storeOldScroll(){
        globalViewReference?.let{ root ->

            (root.findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager as? LinearLayoutManager)?.let {

                val c = it.findFirstVisibleItemPosition()
                root.findViewById<RecyclerView>(R.id.my_recycler_view).getChildAt(0)?.let { childAt ->
                    val top = childAt.top
                    AlmaLog.d("Storing last position $c $top" )
                    tabPosition[selectedInPageTabTab] = c to top
                }
            }

        }
    }

    var tabsHashMemory = -1
    /**
     * The tabs are rebuilt only when the sum of the PageTab hashes differs from the last drawn
     * value, kept in tabsHashMemory. The listener is removed while tabs are cleared and
     * re-selected, so the programmatic select does not call openInPageTab; applyPage opens the
     * selected tab itself.
     */
    fun observableHandlerdrawInPageTabs(tabs: List<PageTab>, page: Page){
        globalViewReference?.let {

            if (tabListener == null) {
                tabListener = object : TabLayout.OnTabSelectedListener {
                    // Saves the outgoing tab's scroll, opens the new tab, then after layout
                    // scrolls to that tab's saved position if one exists.
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        storeOldScroll()
                        selectedInPageTabTab = tab?.position ?: 0
                        openInPageTab(selectedInPageTabTab)

                        val view = it.findViewById<RecyclerView>(R.id.my_recycler_view)
                        view.post {
                            tabPosition[selectedInPageTabTab]?.let { (x, y) ->
                                (it.findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(x, y)
                            }
                        }

                    }

                    // Reselecting reloads the same tab but, unlike onTabSelected, does not restore
                    // a saved scroll position.
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        storeOldScroll()
                        selectedInPageTabTab = tab?.position ?: 0
                        openInPageTab(selectedInPageTabTab)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }

                }
            } else {
                it.findViewById<TabLayout>(R.id.tabs).removeOnTabSelectedListener(tabListener!!)
            }

            val hashcodeOfTabsV = tabs.sumOf {
                it.hash
            }

            if (tabsHashMemory != hashcodeOfTabsV) {
                tabsHashMemory = hashcodeOfTabsV

                it.findViewById<TabLayout>(R.id.tabs).removeAllTabs()


                for (tab in tabs) {
                    onActivityAvailable(PageFragmentAddInPageTabClosure(tab))
                }
            }


            // Five or more tabs scroll horizontally; up to four share the width.
            if (tabs.size > 4) {
                it.findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                it.findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
            }

            // Showing tabs also expands the app bar so the tab row is visible.
            if (tabs.isNotEmpty()) {
                it.findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
                it.findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true)
            } else {
                it.findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
            }

            AlmaLog.d("TAB SWITCH ${selectedInPageTabTab}")
            it.findViewById<TabLayout>(R.id.tabs)?.getTabAt(selectedInPageTabTab)?.select()
            it.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(tabListener!!)

            // A "branded" header uses the brand background with white text and indicator. Any
            // other header uses white with black text.
            if (AppController.is_eventinsight) {

                val colr = if (page.header_background == "branded") {
                    page.colorWithName(Node.Colors.BrandBackgroundColor)
                } else {
                    AppColor.white()
                }

                val textColor = if (page.header_background == "branded") {
                    AppColor.white()
                } else {
                    AppColor.black()
                }

                it.findViewById<TabLayout>(R.id.tabs).setAppColor(colr)
                it.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(textColor.toInt())
                it.findViewById<TabLayout>(R.id.tabs).setTabTextColors(textColor.toInt(), textColor.toInt())
            } else {

                val int = AppColor.white().toInt()
                it.findViewById<TabLayout>(R.id.tabs).setBackgroundColor(AppColor.white().toInt())
                it.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(AppColor.contrastColor(page).toInt())
                it.findViewById<TabLayout>(R.id.tabs).setTabTextColors(int, int)
            }


        }
    }

    /**
     * pageTabs holds the links of the in-page tabs, by index. tabCache holds fetched tab pages by
     * the same index and is cleared by loadPage and by each applyPage with tabs.
     */
    var pageTabs = listOf<Link>()
    var tabCache = mapOf<Int, Page>()
    /**
     * Indices outside pageTabs are only logged. linkContent is cleared, so every opening sends a
     * request for the tab. The response page is marked as a sub page, stored as inpageTabPage,
     * applied partially and cached, and the other tabs are then preloaded.
     */
    fun openInPageTab(tabId: Int) {
        if (tabId >= 0 && tabId < pageTabs.size) {
            showLoader(true)
            onActivityAvailable(PageFragmentOpenInPageTabClosure)
            val isPageCached = tabCache.containsKey(tabId)

            val link = pageTabs[tabId]

            if (AppController.is_test_app) {
                AlmaLog.d("InpageTab Open: $link")
            }

            link.linkContent = null

            RestClient.defaultConnection.get(link, FormData(), callback = object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    // Another tab was chosen since: its own answer shows that one
                    if (tabId != selectedInPageTabTab) return

                    val pl = response.getJSONObject("page")
                    val pageObject = Page(pl, parentNode)
                    pageObject.is_sub_page = true

                    showLoader(false)
                    if (pageObject.groups.isEmpty()) {
                        AlmaLog.e(Exception("List of group widgets is empty"))
                    }

                    inpageTabPage = pageObject
                    applyPartialPage(pageObject)

                    tabCache += tabId to pageObject
                }

                override fun fail(error: Exception) {
                    showLoader(false)
                    onActivityAvailable(PageFragmentOpenInPageTabFailClosure(error))

                    AlmaLog.d("ERRROR")
                    AlmaLog.client_error(error)
                }
            })

            preloadOtherTabs(tabId)

        } else {
            AlmaLog.d("TAB ERROR trying to open tab with id: $tabId")
        }
    }

    /**
     * Fetches every other tab that is not cached yet, each in its own request, and stores the
     * results in tabCache by index. Failures are only logged, and preloaded pages are not applied.
     */
    fun preloadOtherTabs(currentIndex: Int){
        pageTabs.forEachIndexed { index, tabLink ->
            val isPageCached = tabCache.containsKey(index)


            // Preload all tabs except the current one
            if (!isPageCached && index != currentIndex) {
                RestClient.defaultConnection.get(tabLink, FormData(), callback = object : RestClient.ResponseCallback {
                    override fun success(response: JSONObject) {
                        val pl = response.getJSONObject("page")
                        val pageObject = Page(pl, parentNode)

                        tabCache += index to pageObject
                    }

                    override fun fail(error: Exception) {
                        AlmaLog.d("ERRROR")
                        AlmaLog.client_error(error)
                    }
                })
            }
        }
    }

    /**
     * Records the state first, then shows or hides the loader through the activity. Any exception
     * is swallowed so a loader failure cannot break a load.
     */
    fun showLoader(visible: Boolean, instant: Boolean = false){
        this.last_loader_state = visible
        try {
            onActivityAvailable(PageFragmentShowLoaderClosure(visible, instant, this))
        } catch (e: Exception){
            AlmaLog.d("Loader fail")
            // Fail silently if fill loader
        }
    }

    /**
     * Chooses the content source. Content carried by the link is used unless refreshing. Otherwise
     * a cached entry with PRIORITY_PRELOAD is shown at once and checked against the server when
     * online. Any other cached entry is requested fresh when online, or shown with a reload
     * snackbar when offline. Without a cache entry the page is requested, or only the snackbar is
     * shown when offline. With no context the connection counts as offline.
     */
    fun loadPage(link: Link, settings: LoadSettings) {

        /**
         * Clear hashmap with tabs so we know if it should reload
         */
        tabCache = mapOf<Int, Page>()

        if (settings.isRefresh) {
            Async.removeLink(link)
        }


        /**
         * This is the kill switch to escape loading of the page
         */
        if (link.equalsType(Link.Types.InternActionLink) && link.url == "back") {
            onActivityAvailable(PageFragmentLoadPageClosure)
            return
        }

        if (link.equalsType(Link.Types.InternActionLink) && link.url == "navigation") {
            return
        }

        if (link.transition == "bottom") {
            isNewStack = true;
        }

        // A forward link is stored as a plain InternLink with the same full URL, so a later
        // refresh reloads that URL. Link types other than these two leave this.link unchanged.
        if (link.equalsType(Link.Types.InternForwardLink)) {
            this.link = Link.applyString(link.full_url, Link.Types.InternLink)
        }

        if (link.equalsType(Link.Types.InternLink)) {
            this.link = link
        }

        showLoader(true)

        val parameters = FormData()
        // The refresh flag is sent as "true" or "false", then the link's own parameters are added
        // on top.
        parameters.put("refresh", if (settings.isRefresh) "true" else "false")

        parameters.putAll(link.parameters)

        fallbackCache = null

        val content = link.linkContent
        if (content !== null && !settings.isRefresh) {
            loadPageHandleSuccess(content, settings)

        } else {

            val connected = this.context?.getInternetStatus()
            // Hash of the page now shown, base page first; it is empty when no page exists yet.
            val basic_hash_check = "${this.basePage?.hashcode ?: this.inpageTabPage?.hashcode ?: ""}"

            val cacheObject = Async.getContent(link)
            if (cacheObject != null && !settings.isRefresh) {

                try {
                    fallbackCache = cacheObject

                    if (cacheObject.prio == SQLiteDbHelper.PRIORITY_PRELOAD) {
                        // Cache has prio, so load it first.
                        val jsonObject = JSONObject(cacheObject.jsonObject)
                        loadPageHandleSuccess(jsonObject, settings)

                        // Also check if we need to load again.
                        if (connected?.isConnected == true) {
                            serverUpdateCheck(cacheObject, jsonObject, link)
                        } else {
                            reloadPageSnackbar(link, parameters, basic_hash_check, settings, true)
                        }
                    } else {
                        // no prio
                        if (connected?.isConnected == true) {
                            loadPageDoRequest(link, parameters, basic_hash_check, settings)
                        } else {
                            showLoader(false)
                            loadPageHandleSuccess(JSONObject(cacheObject.jsonObject), settings)
                            reloadPageSnackbar(link, parameters, basic_hash_check, settings, true)
                        }
                    }

                } catch (e: JSONException) {
                    AlmaLog.d("Failed to load $link")
                    AlmaLog.e(e)
                    Async.removeLink(link)
                    loadPageDoRequest(link, parameters, basic_hash_check, settings)
                }
            } else {

                if (connected?.isConnected == true) {
                    loadPageDoRequest(link, parameters, basic_hash_check, settings)
                } else {
                    showLoader(false)
                    reloadPageSnackbar(link, parameters, basic_hash_check, settings, false)
                }
            }
        }

    }

    /**
     * Set to the cache entry read by loadPage, or null when none was found.
     */
    var fallbackCache: Async.CacheObject? = null
    /**
     * Runs only for InternLink links. A non-refreshing request goes out on a new thread, and its
     * closure receives the cache entry, the link, this fragment and the shown page's "hash", or an
     * empty string when that key is absent.
     */
    private fun serverUpdateCheck(cacheContent: Async.CacheObject, json: JSONObject, link: Link){

        if (link.equalsType(Link.Types.InternLink)) {
            val parameters = FormData()
            parameters.put("refresh", "false")
            val hashOfPage = json.getStringWithDefault("hash", "")
            Thread {

                AlmaLog.d("loadPageDoRequest: $link")
                RestClient.defaultConnection.get(link, parameters, false, false, PageFragmentServerUpdateCheckClosure(cacheContent, link, this, hashOfPage))

            }.start()
        }

    }


    /**
     * The closure receives the parameters and page hash as well, so a failed request can be
     * retried through reloadPageSnackbar with the same values.
     */
    internal fun loadPageDoRequest(link: Link, parameters: FormData, hash_of_page: String, settings: LoadSettings) {
        AlmaLog.d("loadPageDoRequest: $link")
        RestClient.defaultConnection.get(link, parameters, false, false, PageFragmentLoadPageDoRequestClosure(link, this, hash_of_page, settings, parameters))
    }


    fun isFragmentUIActive(): Boolean {
        return isAdded && !isDetached && !isRemoving;
    }


    /**
     * The link is navigated as an action link, so the double-click guard does not block it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun broadcastOpenBroadcast(event: DirectOpenBroadcast) {
        AlmaLog.d("DIRECT OPEN $event")
        // the page in front opens it; the drawer, which may always open links, would open it a second time
        if (!isNavigationDrawer) widgetRequestsNavigationToLinkWithoutWidget(event.link, true)
    }


    /**
     * At most one reload prompt is shown at a time: both are dismissed before a new prompt and on
     * every successful load.
     */
    var snackbar: Snackbar? = null
    var snackbarAlert: Dialog? = null
    internal fun reloadPageSnackbar(link: Link, parameters: FormData, hash_of_page: String, settings: LoadSettings, got_content_from_cache: Boolean = false) {

        snackbar?.dismiss()
        snackbarAlert?.dismiss()

        onActivityAvailable(PageFragmentReloadPageSnackbarClosure(got_content_from_cache, this, link, parameters, hash_of_page, settings))
    }

    /**
     * Accepts three response shapes: a page nested in "widget_holder", a top-level "page", or
     * neither, which yields a Page built from an empty object. The page is built at once but only
     * becomes basePage and is applied while the activity is available.
     */
    internal fun loadPageHandleSuccess(responseObject: JSONObject, settings: LoadSettings) {

        snackbar?.dismiss()
        snackbarAlert?.dismiss()

        // This is where the widget under the hood are created.
        val pageObject = when {
            responseObject.has("widget_holder") -> {
                val pl = responseObject.getJSONObject("widget_holder").getJSONObject("page")
                Page(pl, parentNode)
            }
            responseObject.has("page") -> {
                val pl = responseObject.getJSONObject("page")
                Page(pl, parentNode)
            }
            else -> {
                val pl = JSONObject()
                Page(pl, parentNode)
            }
        }


        onActivityAvailable({ a, g ->
            showLoader(false)


            this.basePage = pageObject
            applyPage(pageObject)


            if (settings.isScrollToTop) {
                (g.findViewById<RecyclerView>(R.id.my_recycler_view)?.layoutManager)?.let {
                    if (it is LinearLayoutManager) {
                        it.smoothScrollToPosition(
                                (g.findViewById<RecyclerView>(R.id.my_recycler_view)),
                                RecyclerView.State(),
                                0
                        )
                    }
                }
            }

            // This part updates the menu
            val tabsRaw = responseObject.has("tabs")
            // Tabs in the response replace the tabs of the current authentication result and are
            // redrawn. This happens only in MainActivity and only when a result exists.
            if (tabsRaw && a is MainActivity) {
                a.authenticationResult?.let {
                    it.tabs = responseObject.getJSONObjectArray("tabs").map { TabDescription(it) }
                    a.setTabs(it)
                }
            }

            // One second after the page is applied, the link's next sequence runs with this
            // fragment and activity.
            g.postDelayed({
                this.link?.handleNextSequence(null, this, a)
            }, 1000L)

        })


    }

    /**
     * Updates the header only for MainActivity, for a page that is neither a sub page nor a popup,
     * and only once the menu controller holds data. Each later copy overrides earlier fields: back
     * button, title, style and mode, hidden back button, colours, search, link handler, right
     * buttons, and finally leftTopButton. setBackground runs in every case.
     */
    fun observableHandlersetHeader(page: Page, a: Activity){

        val args = this.arguments!!
        val is_popup = args.getBoolean("is_popup", false)

        val old_data = menuController?.current

        if (a is MainActivity && !page.is_sub_page && !is_popup && old_data !== null) {

            // A calendar widget as the page's first widget turns search off in the header.
            val type = page.groups.firstOrNull()?.widgets?.firstOrNull()
            val _old_data = if (type is ClassiCalendarWidget) {
                old_data.copy(searchEnabled = false)
            } else {
                old_data
            }

            val updated_data = _old_data.copy(progress = page.progress)

            /*
            * This part sets the left top button. Either to a hamburger or a back arrow.
            * */

            var data = if (a.bigFragmentManager.hasItemsOnStack()) {
                updated_data.copy(
                         backIcon = if (this.isNewStack) "cl-icon-x-black" else ""
                       , backCallback = AlmanCallback<View> {
                    a.onBackPressed()
                })
            } else {

                val hasNavigation: Boolean = a.authenticationResult?.navigation !== null
                val hasTopLeftMenu = a.authenticationResult?.topLeftMenu ?: false

                if (!(AppController.is_eventinsight || hasTopLeftMenu) || !hasNavigation) {
                    updated_data.copy(
                              backIcon = ""
                            , backCallback = null)
                } else {

                    updated_data.copy(
                           backIcon = "md_menu"
                         , backCallback = AlmanCallback<View> { a.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, true) })
                }
            }


            // Header title
            data = if (page.title.isNotEmpty()) {
                data.copy(
                         title = page.title)
            } else {
                data.copy(
                        title = getString(R.string.app_name))
            }


            data = data
                    .copy(   style = page.header_style)
                    .copy(
                              pageMode = if (this.isNewStack) "dialog" else page.pageType)


            if (page.hide_back_button) {
                data = data.copy(backIcon = "", backCallback = null)
            }

            // With is_eventinsight, a non-branded header bar is white; otherwise it uses the
            // page's TopBarColor. Both paths take the background, contrast and text colours from
            // the page.
            if (AppController.is_eventinsight) {
                val colr     = page.colorWithName(Node.Colors.BackgroundColor)
                val bodyColr = if (page.header_background == "branded") {
                    page.colorWithName(Node.Colors.BrandBackgroundColor)
                } else {
                    AppColor.white()
                }

                val headerTextColor = page.headerTextColor()
                data = data.copy(
                            topBarColor = bodyColr
                        , backgroundColor = colr
                        , contrastColor = page.colorWithName(Node.Colors.ContrastColor)
                        , textColor = headerTextColor)
            } else {
                val colr = page.colorWithName(Node.Colors.BackgroundColor)
                val headerBackground = if (page.header_background == "branded") {
                    page.colorWithName(Node.Colors.BrandBackgroundColor)
                } else {
                    page.colorWithName(Node.Colors.TopBarColor)
                }
                val headerTextColor = page.headerTextColor()
                data = data.copy(
                            topBarColor = headerBackground
                        , backgroundColor = colr
                        , contrastColor = page.colorWithName(Node.Colors.ContrastColor)
                        , textColor = headerTextColor)
            }

            val searchLink = page.searchLink
            data = if (searchLink.isDefined()) {
                data.copy(

                        searchButtonClick = AlmanCallback<View> {
                            widgetRequestsNavigationToLinkWithoutWidget(searchLink, false)
                        })
            } else {
                data.copy(searchButtonClick = null)
            }

            data = data.copy(

                    linkHandler = AlmanCallback<Link> {
                widgetRequestsNavigationToLinkWithoutWidget(it, false)
            })


            // A right top button with an empty icon yields no menu items. A non-empty
            // rightTopButtonList then replaces whatever was set here.
            val rightTopButton = page.rightTopButton
            data = if (rightTopButton !== null) {

                val icon = rightTopButton.getString("icon")
                if (icon.isNullOrEmpty()) {
                    data.copy(menuItems = emptyList())
                } else {
                    data.copy(menuItems = listOf(
                            MenuIcon(icon, "",
                                    rightTopButton.optLink("link")
                            )
                    ))
                }

            } else {
                data.copy(menuItems = emptyList())
            }

            // Overwrite with list.
            data = if (page.rightTopButtonList.isNotEmpty()) {
                data.copy(menuItems = page.rightTopButtonList)
            } else {
                data
            }

            // A page-defined left button overrides every back setting above, including
            // hide_back_button. Its icon defaults to "md-arrow-back".
            if (page.leftTopButton !== null) {

                data = data.copy(backIcon = page.leftTopButton!!.optString("icon","md-arrow-back"),
                        backCallback = AlmanCallback<View> {
                            widgetRequestsNavigationToLinkWithoutWidget(page.leftTopButton!!.optLink("link"), false)
                        })
            }


            val contrastColor = data.contrastColor


            onActivityAvailable(PageFragmentSetFloatButtonsClosure(page, contrastColor.toInt(), a, this))


            menuController?.update(data)
        }

        setBackground(page)
    }

    /**
     * "lustrum" and "background" pick bundled drawables. A value that is entirely an http or https
     * URL loads that image and clears the root colour so a translucent image shows. Anything else
     * shows the page's background colour.
     */
    internal fun setBackground(page: Page){
        globalViewReference?.let {
            val v = it

            val back = v.findViewById<ImageHolder>(R.id.backgroundView)
            if (page.background == "lustrum") {
                back.setImageResource(R.drawable.lustrumbackground)
                back.visibility = View.VISIBLE

            } else if (page.background == "background") {
                back.setImageResource(R.drawable.background)
                back.visibility = View.VISIBLE
            } else if ("(https?://.*)".toRegex().matches(page.background)) {
                back.setImage(page.background)
                back.visibility = View.VISIBLE

                v.setBackgroundColor(0) // CLEAR COLOR TO GET BACKGROUND IMAGE WITH OPACITY TO WORK.

            } else {
                back.visibility = View.VISIBLE

                back.setBackgroundColor(page.colorWithName(Node.Colors.BackgroundColor).toInt())
            }


            if (back.visibility == View.VISIBLE) {
                // The "darken" effect renders the background in greyscale (saturation 0) and shows
                // the darken layer; any other effect hides the layer.
                if (page.background_effect == "darken") {
                    val matrix = ColorMatrix()
                    matrix.setSaturation(0.0f) //0 means grayscale
                    val cf = ColorMatrixColorFilter(matrix)

                    v.findViewById<ImageHolder>(R.id.backgroundView).setColorFilter(cf)
                    v.findViewById<View>(R.id.darken_layer).visibility = View.VISIBLE
                } else {
                    v.findViewById<View>(R.id.darken_layer).visibility = View.GONE
                }
            } else {
                v.findViewById<View>(R.id.darken_layer).visibility = View.GONE
            }
        }
    }

    /**
     * Runs only while the fragment is added, not detached and not removing. In order it sets
     * visibility and header, updates badges, opens the popup once, broadcasts actions and adds the
     * load-more group. A page with tabs then resets the tab cache and opens the selected tab,
     * whose response arrives through applyPartialPage. Otherwise the widgets are built and tabs
     * are hidden. open_page is handled last.
     */
    fun applyPage(page_object: Page){
        // Build groups

        AlmaLog.d("APPLY Page")
        page_object.printStack()

        if (isFragmentUIActive()) {
            // This applies the basepage or the inpagetabpage

            applyPageSetVisibility(page_object)

            onActivityAvailable({ a, g ->

                observableHandlersetHeader(page_object, a)

            })


            applyBadgeUpdate(page_object)
            applyPageHandlePopup(page_object)
            applyPageHandleActions(page_object)
            // This must run before applyPagePrepareWidgets so the load-more group is part of the
            // flattened list.
            applyPageLoadMoreButton(page_object)


            if (page_object.page_tabs.isNotEmpty()) {
                observableHandlerdrawInPageTabs(page_object.page_tabs, page_object)

                tabCache = mapOf()
                pageTabs = page_object.page_tabs.map{it.link}
                openInPageTab(selectedInPageTabTab)

            } else {
                applyPagePrepareWidgets(page_object)
                applyPageApplyMainContent(page_object)
                applyPageHandleBottom(page_object)

                onActivityAvailable(PageFragmentHideInPageTabsClosure)


            }

            handleOpenPage()

            AlmaLog.d("Page has been applied ${link?.url ?: "-"}  ${this.id}")
        } else {
            AlmaLog.d("Full page apply but frame is not active anymore")
        }
    }

    /**
     * Rebuilds only the content: load-more group, actions, widgets, main list, bottom widgets and
     * visibility. Header, badges, popup, open_page and tabs stay as the full apply left them.
     */
    fun applyPartialPage(page_object: Page) {

        AlmaLog.d("APPLY Partial")
        page_object.printStack()

        if (isFragmentUIActive()) {
            // Build groups
            applyPageLoadMoreButton(page_object)
            applyPageHandleActions(page_object)
            applyPagePrepareWidgets(page_object)
            applyPageApplyMainContent(page_object)
            applyPageHandleBottom(page_object)
            applyPageSetVisibility(page_object)

            AlmaLog.d("Page Tab has been applied ${link?.url ?: "-"}")

            handleQueue()

        } else {
            AlmaLog.d("Page Tab has been NOT been applied because frame is not active anymore")
        }

    }

    private fun applyBadgeUpdate(page_object: Page) {
        onActivityAvailable(PageFragmentApplyBadgeUpdateClosure(page_object, this))
    }

    /**
     * open_page is cleared before navigating, so it opens once. Only a parent that is an
     * AuthenticationResult triggers it, and never in the navigation drawer.
     */
    private fun handleOpenPage() {
        val parent = parentNode
        if (parent is AuthenticationResult && !isNavigationDrawer) {
            val open_page = parent.open_page
            parent.open_page = null

            if (open_page !== null) {
                widgetRequestsNavigationToLinkWithoutWidget(open_page, true)
            }
        }
    }

    /**
     * The handled flag lives on the Page, so re-applying the same object broadcasts nothing, while
     * a newly built Page broadcasts its actions again. The queue is drained on every call.
     */
    private fun applyPageHandleActions(page_object: Page) {
        // Handle page action
        if (!page_object.page_actions_handled) {
            page_object.page_actions_handled = true
            for (action in page_object.page_actions) {
                broadcastPageAction(action)
            }
        }

        handleQueue()
    }

    /**
     * "CURRENT_PAGE" only queues the link on this fragment's active page. Any other pattern is
     * compiled as a regex, which throws outside the try for invalid syntax. A page matches if its
     * URL contains the pattern literally or the regex finds a match anywhere. For example,
     * "news/.*" matches "/app/news/12" only through the regex. This fragment is included when it
     * is in memory.
     */
    fun broadcastPageAction(action: PageAction){
        val pageFragments = PageFragmentMemory.getAvailablePageFragments()

        /**
         * Pattern CURRENT PAGE. Do not yet send to others but add to the queue of the page.
         */
        if (action.pattern == "CURRENT_PAGE") {

            (inpageTabPage ?: this.basePage)?.let {
                it.run_queue.add(action.link)
            }
        } else {
            val regex = Regex(action.pattern)


            onActivityAvailable(PageFragmentBroadcastPageActionClosure(action, regex, this))

            for (pageFragment in pageFragments) {
                try {
                    for (pageToHandle in pageFragment.findPages()) {
                        val url = pageToHandle.url
                        if (url.contains(action.pattern) || regex.containsMatchIn(url)) {
                            pageToHandle.run_queue.add(action.link)
                        }
                    }

                    // Whether or not to handle the queue directly. boolean flag is called shouldInvokeActionsDirect
                    // for this page fragment.
                    if (pageFragment.shouldInvokeActionsDirect) {
                        pageFragment.handleQueue()
                    }

                } catch (e: Exception) {
                    AlmaLog.d(action.toString())
                    AlmaLog.e(e)
                }
            }
        }
    }


    /**
     * Clears the bottom container, then adds every widget of every bottom group, each delegating
     * to this fragment. Bottom widgets are not part of currentActiveWidgets, so search filtering
     * does not hide them.
     */
    private fun applyPageHandleBottom(page_object: Page){
        globalViewReference?.let {
            val items = it.findViewById<LinearLayout>(R.id.bottom_items)
            items.removeAllViews()

            val widgets_bottom = ArrayList<Widget>()
            for (bottom_widgets in page_object.bottom_widgets) {
                widgets_bottom.addAll(bottom_widgets.widgets);
            }

            for (widget in widgets_bottom) {
                widget.delegate = this
                onActivityAvailable(PageFragmentAddBottomWidgetClosure(widget, items))
            }

        }
    }

    /**
     * Colours the element frame and bottom bar with the page background lightened by 90 and tints
     * both refresh spinners with the base colour. It then chooses the list mode. The single scroll
     * list is used when a fill_page page has widgets, when any widget is a FullscreenWidget or
     * exactly one of the listed classes (subclasses do not match), or when forced. Otherwise the
     * RecyclerView is used.
     */
    private fun applyPageApplyMainContent(page_object: Page){

        val globalView = globalViewReference ?: return

        val colr = page_object.colorWithName(Node.Colors.BackgroundColor).lighten(90)
        globalView.findViewById<FrameLayout>(R.id.background_for_elements_frame)
                .setBackgroundColor(colr.toInt())

        globalView.findViewById<LinearLayout>(R.id.bottom_items)
                .setBackgroundColor(colr.toInt())

        val needWholeScreen = listOf<Class<out Any>>(

                    LustrumWidget::class.java
                ,   ClassiInputTextBigWidget::class.java
                ,   ClassiInputTextOverridableWidget::class.java
                ,   ClassiCalendarWidget::class.java
                ,   CountdownWidget::class.java
                ,   DatingWidget::class.java
                ,   MapsWidget::class.java
                ,   EiTimetableWidget::class.java
                ,   EiMapWidget::class.java
                ,   SoundcloudWidget::class.java

                 , MunicipalityLocationWidget::class.java
        )

        // This reads currentActiveWidgets, so applyPagePrepareWidgets must run before this method;
        // both apply paths keep that order.
        val fillScreen = currentActiveWidgets.any {
            it is FullscreenWidget || needWholeScreen.any { c ->  it.javaClass == c}
        }

        val colorMain = AppColor.baseColor(page_object).toInt()
        globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
                .setColorSchemeColors(colorMain, colorMain, colorMain)

        globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single)
                .setColorSchemeColors(colorMain, colorMain, colorMain)


        if ((page_object.fill_page && this.currentActiveWidgets.isNotEmpty()) || (fillScreen) || forceUsageListSingle) {
            globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).visibility = View.GONE
            globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).visibility = View.VISIBLE

            globalView.findViewById<LightPageFragment>(R.id.list_single).removeAllViews()

            globalView.findViewById<LightPageFragment>(R.id.list_single).attachPageFragment(this)

            // Each widget redraws itself in the single list through its closure. Scroll tracking
            // for the header and for previous_scroll is attached only on API levels above 23.
            onActivityAvailable({ a, _ ->
                for (widget in currentActiveWidgets) {
                    widget.request_redraw = PageFragmentRedrawSingleListWidgetClosure(globalView, widget, a)
                }

                globalView.findViewById<LightPageFragment>(R.id.list_single).loadWidgets(a, currentActiveWidgets)

                if (Build.VERSION.SDK_INT > 23) {
                    globalView.findViewById<ScrollView>(R.id.list_single_holder).setOnScrollChangeListener { _, _, scrollY, _, _ ->
                        menuController?.setScrollY(scrollY)
                        previous_scroll = scrollY
                    }
                }
            })

        } else {
            globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).visibility = View.VISIBLE
            globalView.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).visibility = View.GONE

            globalView.findViewById<LightPageFragment>(R.id.list_single).removeAllViews()

            val mRecyclerView = globalView.findViewById<RecyclerView>(R.id.my_recycler_view)
            onActivityAvailable(PageFragmentShowWidgetsInRecyclerViewClosure(mRecyclerView, this, globalView, page_object))
        }
    }

    fun notifyUpdate() {
        onActivityAvailable(PageFragmentNotifyUpdateClosure)
    }

    /**
     * Every group's widgets get the delegate, group identifier and section name, hidden groups
     * included. Only groups that are not hidden and whose tabGroup fits enter the list: first the
     * group itself unless headerType is "none", then its widgets. Previous instances with an equal
     * contentHash are reused, and a list with identical hashes is kept unchanged.
     */
    private fun applyPagePrepareWidgets(page_object: Page){
        // This part makes a flattened widget list that can be displayed by a adapter.
        var theseWidgets: List<Any> = listOf()
        for (widgets_group in page_object.groups) {
            val sectionname = widgets_group.name

            widgets_group.groupIdentifier = widgets_group.identifier
            for (widget in widgets_group.widgets) {
                widget.delegate = this
                widget.groupIdentifier = widgets_group.identifier

                // Attach section name
                widget.scroll_name = sectionname

            }

            if (!widgets_group.group_hidden &&
                    (widgets_group.tabGroup == -1 || widgets_group.tabGroup == this.selectedTabGroup)) {


                widgets_group.delegate = this


                if (widgets_group.headerType != "none") {
                    theseWidgets +=  widgets_group

                }

                theseWidgets += widgets_group.widgets; // Plus alle widgets als een hele lap.

            }
        }

        // Update check. Reuse widgets with the same content hash.

        if (!listsEqual(this.currentActiveWidgets, theseWidgets.filterIsInstance<Widget>())) {
            currentActiveWidgets = theseWidgets.filterIsInstance<Widget>().map {
                this.currentActiveWidgets.firstOrNull { g -> g.contentHash == it.contentHash} ?: it
            }
        }

        // Asks for a badge recount; only the navigation drawer fragment posts a result.
        broadcastUpdateBadgeCount(RequestUpdateBadgeCount())
    }

    /**
     * Lists are equal when their sizes match and each pair at the same index has equal
     * contentHash. Two empty lists count as equal. For example, [a, b] against [a, c] is unequal.
     */
    private fun listsEqual(one: List<Widget>, two: List<Widget>) = when {
        (one.size == two.size) -> one
                .zip(two)
                .takeIf { it.isNotEmpty() }
                ?.all { (one, two) -> one.contentHash == two.contentHash }
                ?: true
        else -> false
    }

    /**
     * The popup is considered at most once per fragment. The flag is set even when the first
     * applied page has no popup, so popups on later pages of this fragment never open.
     */
    private var popupHasBeenHandled = false
    private fun applyPageHandlePopup(page_object: Page) {
        if (!popupHasBeenHandled) {
            if (page_object.popup.isDefined()) {
                AlmaLog.d("Brileto Staring popup: ${page_object.popup} ")
                widgetRequestsNavigationToLinkWithoutWidget(page_object.popup, true)
            }
            popupHasBeenHandled = true
        }
    }


    /**
     * Pull-to-refresh is disabled when any widget is exactly a map, event map or calendar widget;
     * otherwise it follows page.refreshable. A "searchpage" shows the in-page search bar in the
     * page's colours, with the hint at 80% alpha and the field unfocused.
     */
    private fun applyPageSetVisibility(page_object: Page) {
        globalViewReference?.let {
            val views = listOf<Class<out Any>>(
                    MapsWidget::class.java,
                    EiMapWidget::class.java,
                    ClassiCalendarWidget::class.java

            )
            var behaveAsGoogleMapsWidget = page_object.groups.flatMap { it.widgets }.any { needs ->
                views.any {  will -> needs.javaClass == will }
            }

            val refresh_enabled = if(behaveAsGoogleMapsWidget) false else page_object.refreshable

            it.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isEnabled = refresh_enabled
            it.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).isEnabled = refresh_enabled

            showLoader(false)


            if (page_object.pageType == "searchpage") {
                it.findViewById<RelativeLayout>(R.id.search_on_page).visibility = View.VISIBLE

                it.findViewById<RelativeLayout>(R.id.search_on_page).setAppColor(AppColor.backgroundColor(page_object))
                (it.findViewById<AppCompatEditText>(R.id.search_on_page_text)).setTextColor(AppColor.textColor(page_object).toInt())
                (it.findViewById<AppCompatEditText>(R.id.search_on_page_text)).setHintTextColor(AppColor.textColor(page_object).setAlpha(0.8).toInt())


                it.findViewById<AppCompatEditText>(R.id.search_on_page_text).clearFocus()
            } else {
                it.findViewById<RelativeLayout>(R.id.search_on_page).visibility = View.GONE
            }
        }
    }

    fun showErrorDialog(error: Throwable) {
        onActivityAvailable(PageFragmentShowErrorDialogClosure(error))
    }

    override fun showErrorDialogFromString(error: String) {
        onActivityAvailable(PageFragmentShowErrorDialogFromStringClosure(error))
    }

    private var lastClickTime: Long = 0
    private val lastClickTimeout: Long = 400

    /**
     * Accepts a defined link only when more than 400 ms have passed since the last accepted click,
     * and only accepted clicks reset the timer. For example, clicks at 1000, 1300 and 1450 ms are
     * accepted, blocked and accepted. An undefined link is always blocked.
     */
    fun isNotBlockedByMultipleInvocations(link: Link): Boolean {
        if (link.isDefined() && (System.currentTimeMillis() - this.lastClickTime) > this.lastClickTimeout) {
            this.lastClickTime = System.currentTimeMillis()
            return true
        }
        return false
    }

    /**
     * Prevent double clicks.
     */
    fun widgetRequestsNavigationToLinkWithoutWidget(link: Link, isActionLink: Boolean) {

        // Action links are never blocked.
        if (isActionLink || isNotBlockedByMultipleInvocations(link)) {
            onActivityAvailable(PageFragmentWidgetRequestsNavigationToLinkWithoutWidgetClosure(link, this))
        }

    }


    /**
     * Receive a navigation call from the widgets. And act
     */
    override fun widgetRequestsNavigationToLink(widget: Widget, link: Link, isActionLink: Boolean) {

        // Action links are never blocked.
        if (isActionLink || isNotBlockedByMultipleInvocations(link)) {

            // Parse link interceptor
            val new_link = linkInterceptor.onAction(link)

            onActivityAvailable(PageFragmentWidgetRequestsNavigationToLinkClosure(link, widget, new_link, this))

        }

    }

    /**
     * Widgets are asked in list order, and the first one that returns true consumes the result.
     */
    private fun checkActivityResultOfWidgets(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        for (widget_i in this.currentActiveWidgets) {
            if (widget_i.onActivityResult(requestCode, resultCode, data)) {
                return true
            }

        }

        return false
    }


    /**
     * Active widgets get the message first, then the base page's bottom widgets. An exception
     * stops delivery to the widgets not yet reached and is only logged.
     */
    override fun broadcastMessage(message: WidgetMessage) {
        try {
            for (widget in currentActiveWidgets) {
                widget.onMessageCall(message)
            }
            basePage?.bottom_widgets?.let {
                for (group in it) {
                    for (widget2 in group.widgets) {
                        widget2.onMessageCall(message)
                    }
                }
            }
        } catch (e: Exception) {
            AlmaLog.d("Broadcast message: $message")
            AlmaLog.e(e)
        }
    }



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {

            // The camera chooser starts with request code 200 without checking grantResults.
            CAMERA_UPLOAD_ID -> {
                onActivityAvailable { a, _ ->
                    // Launch default camera to take picture.
                    val chooser = getPickImageChooserCustomIntent(a, false)
                    this.startActivityForResult(chooser, 200)
                }
            }

            else -> {
                // Other codes start cropping with the first shape only when a crop URI exists and
                // the first permission was granted; otherwise the not-granted closure runs.
                val it = mCropImageUri
                if (it != null && grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                    // required permissions granted, start crop image activity

                    uploadUriOriginal = it
                    nextUploadIsSecondShape = false
                    startCropImageActivity()

                } else {
                    onActivityAvailable(PageFragmentPermissionsNotGrantedClosure)
                }
            }

        }
    }

    /**
     * Does nothing without uploadUrlForImages, and uploadUriOriginal must be set or !! throws. The
     * aspect ratio is width to 100: "heading" gives 170:100, "rectangular" and "rectangle" give
     * 200:100, and everything else is square. "round" crops as an oval. The result returns with
     * request code 203.
     */
    fun startCropImageActivity(){

        onActivityAvailable { a, _ ->

            this.uploadUrlForImages?.let {

                val whichOne = if (nextUploadIsSecondShape) {
                    it.shape2
                } else {
                    it.shape1
                }

                val aspectRatioX = when(whichOne){
                    "square" -> 100
                    "heading" -> 170
                    "round" -> 100
                    "rectangular" -> 200
                    "rectangle" -> 200
                    else -> 100
                }


                val build = CropImage.activity(uploadUriOriginal!!)
                        .setAspectRatio(aspectRatioX, 100)
                        .setCropShape(
                                when(whichOne) {
                                    "round" -> CropImageView.CropShape.OVAL
                                    else -> CropImageView.CropShape.RECTANGLE
                            }
                        ).getIntent(a)

                this.startActivityForResult(build, 203)
            }
        }

    }



    /**
     * The checks run in a fixed order and the first match handles the result: image return, crop,
     * image picker, a newly created CallbackManager, the active widgets, code 203, and otherwise a
     * PROGRESS "upload" message with progress "100" sent to all widgets.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val callbackManager = CallbackManager.Factory.create()


        if (requestCode == ImageUploadPubSub.IMAGE_RETURN_CODE) {

            onActivityAvailable(PageFragmentOnActivityResultClosure(requestCode, resultCode, data))
        } else if (requestCode == ImageUploadPubSub.IMAGE_CROP_CODE) {

            onActivityAvailable(PageFragmentPostCropImageUploadClosure(data, resultCode))
        } else if (requestCode == REQUEST_CODE_PICKER) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                val images = ImagePicker.getImages(data)

                AlmaLog.d("Image picker $images");

                // Only the first picked image is used, and first() throws if the picker returned
                // none. Its file path becomes a URI and is cropped with the first shape.
                val path = images.first().path
                val uri = Uri.fromFile(File(path))

                AlmaLog.d("Image picker uri ${uri}");


                uploadUriOriginal = uri

                nextUploadIsSecondShape = false
                startCropImageActivity()

            } else {
                AlmaLog.e(Exception("Not RESULT OK $resultCode $data"))
            }

        } else if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            AlmaLog.d("Brileto Facebook Return error")
            AlmaLog.d("Brileto ${data?.extras?.getString("error")}")
        } else if (checkActivityResultOfWidgets(requestCode, resultCode, data)) {
            AlmaLog.d("Brileto This action is handled by a widget")
        } else if (requestCode == 203) {
            onActivityResultHandleImageUploadAfterCrop(data, resultCode)
        } else {
            val message = WidgetMessage(WidgetMessage.Type.PROGRESS, "upload")
            message.parameters["progress"] = "100"
            this.broadcastMessage(message)
        }
    }


    /**
     * On success the crop result is uploaded to the configured URL with the default arguments
     * appended. "&" is used when the URL already has a query, so "/upload?id=1" gets "&" and
     * "/upload" gets "?". Without upload settings the base is "NO_URL_FOUND". A crop error is only
     * logged.
     */
    private fun onActivityResultHandleImageUploadAfterCrop(data: Intent?, resultCode: Int) {

        // Returning from the crop screen

        val result = CropImage.getActivityResult(data)



        AlmaLog.d("Intent data ${data?.getStringExtra(MediaStore.EXTRA_OUTPUT)}")


        if (resultCode == Activity.RESULT_OK) {
            val resultUri = result.uri

            val base = this.uploadUrlForImages?.url ?: "NO_URL_FOUND"



            val uri = base + (if (base.contains("?")) {
                "&"
            } else {
                "?"
            })  + RestClient.queryStringFromHashmap(RestClient.defaultArguments())




            onActivityAvailable(PageFragmentOnActivityResultHandleImageUploadAfterCropClosure(uri, resultUri, this))
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            AlmaLog.e(result.error)
        }

    }


    /**
     * Builds a replacement holding only the identifier and a random hash, so a group with that
     * identifier is replaced by a group built from that object alone. Blank names are ignored.
     */
    override fun clearWidgetsWithName(name: String) {

        if (name.isNotBlank()) {
            AlmaLog.d("clear group callback")
            val obj = JSONObject()
            obj.put("replace_identifier", name)
            obj.put("hash", UUID.randomUUID().toString())

            this.replaceWidgets(listOf(obj))

        }
    }
    /**
     * Chooses which page getPage returns: BASE, INPAGE, or BOTH, where the in-page tab page takes
     * precedence.
     */
    enum class PageType {
        BOTH, INPAGE, BASE
    }

    /**
     * Runs the callback synchronously with this fragment and ignores its return value.
     */
    override fun getFragment(run: (PageFragment) -> Any?) {
        run(this)

    }
}
