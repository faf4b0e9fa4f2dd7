/*
 * Shows a two-column grid of favourite apps fetched from ContainerAppData, with a search bar, a
 * user avatar with a logout menu, pull-to-refresh and a retry snackbar. onCreateView builds the
 * views and one EventAdapter, then starts reloadFavList, whose result callbacks hop onto the UI
 * thread to fill the adapter and refresh the avatar through rightTopLogoutSystem. The initial
 * load, the snackbar's retry action and the swipe gesture all call reloadFavList with the same
 * adapter and snackbar, so every reload updates the same grid and error bar. performAutoLogin runs
 * last and acts only when the launching intent carries debug extras.
 */
package nl.brileto.designtest.loginfragments

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup

import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EventInsightContainerSearchActivity
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ContainerAppData

class EventInsightContainerFragment : BaseLoginFragment() {
    var root_view: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.ei_container_page, null)
        this.root_view = layout

        layout.setBackgroundColor(Color.WHITE)

        // Top padding equal to the status bar height keeps the search bar from sitting under the
        // status bar.
        layout.setPadding(0, getStatusBarHeight(), 0, 0)
        layout.findViewById<ImageHolder>(R.id.search_icon).setIcon("md-search", 16, AppColor.black())
        layout.findViewById<ConstraintLayout>(R.id.search_holder_constraint).setOnClickListener { startActivity(Intent(activity, EventInsightContainerSearchActivity::class.java)) }
        layout.findViewById<TextView>(R.id.search_text).setTypeface(Typeface.DEFAULT)

        // With a container token, the avatar is shown straight away from an empty request; its
        // blank image takes the placeholder branch until the first successful load supplies a real
        // image.
        if (SessionManager.getInstance().hasContainerToken()) {
            this.rightTopLogoutSystem(layout, ContainerAppData.FavouriteRequest(emptyList(), "", ""))
        }


        val dataSource = ContainerAppData.getInstance()
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setLayoutManager(GridLayoutManager(activity, 2))

        // The adapter only reports which app was tapped; opening it is left to
        // ContainerAppData.openApp with this fragment's activity.
        val adapter = EventAdapter { app -> ContainerAppData.openApp(activity, app) }
        recyclerView.setAdapter(adapter)

        // One indefinite snackbar is created per view and shared by every reload; it stays on
        // screen until the retry action dismisses it.
        val snackbar = Snackbar.make(layout.findViewById<CoordinatorLayout>(R.id.coordinator), R.string.app_error_no_connection, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.app_error_login_retry, {
            snackbar.dismiss()
            reloadFavList(dataSource, layout, adapter, snackbar)
        })

        // Initial load; the loading label is hidden by whichever callback arrives first and is
        // never shown again.
        reloadFavList(dataSource, layout, adapter, snackbar)

        val swipeLayout = layout.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        swipeLayout.setEnabled(true)
        swipeLayout.setOnRefreshListener {
            reloadFavList(dataSource, layout, adapter, snackbar)
        }

        // On SDK 22 and above the rounded background gets no second color and a width of 0; on 21
        // and below it gets black and a width of 1.
        if (Build.VERSION.SDK_INT > 21) {
            layout.findViewById<ConstraintLayout>(R.id.search_holder_constraint).setRoundedBackground(AppColor.white(), null, 0, 20f)
        } else {
            layout.findViewById<ConstraintLayout>(R.id.search_holder_constraint).setRoundedBackground(AppColor.white(), AppColor.black(), 1, 20f)
        }

        performAutoLogin()
        return layout
    }

    /**
     * Called once from onCreateView and again after every successful reload, so the visibility,
     * image and click listener are reapplied each time. Without a container token the avatar
     * holder is hidden. Tapping the avatar builds a fresh popup holding a single "Logout" item.
     */
    fun rightTopLogoutSystem(layout: View, done: ContainerAppData.FavouriteRequest) {
        layout.findViewById<ImageHolder>(R.id.userlogin).errorFallback = R.drawable.placeholder

        if (SessionManager.getInstance().hasContainerToken()) {
            layout.findViewById<RelativeLayout>(R.id.userlogin_holder).visibility = RelativeLayout.VISIBLE
            layout.findViewById<ImageHolder>(R.id.userlogin).errorFallback = R.drawable.placeholder

            if (done.image.isBlank()) {
                layout.findViewById<ImageHolder>(R.id.userlogin).setImageResource(R.drawable.placeholder)
            } else {
                layout.findViewById<ImageHolder>(R.id.userlogin).setImage(done.image)
            }


            layout.findViewById<ImageHolder>(R.id.userlogin).setOnClickListener {
                val menu = DroppyMenuPopup.Builder(activity, layout.findViewById<ImageHolder>(R.id.userlogin))
                menu.addMenuItem(DroppyMenuItem("Logout"))
                menu.setOnClick { _, id ->
                    when (id) {
                        // Id 0 is the only item added above, so any other id just logs an
                        // exception.
                        0 -> {
                            SessionManager.getInstance().forgetContainerSessionInstance()
                            val intent = Intent(activity, LoginActivity::class.java)
                            // CLEAR_TASK combined with NEW_TASK replaces the whole task, so
                            // pressing back from the login screen cannot return to this fragment.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivity(intent)
                        }
                        else -> {
                            AlmaLog.e(Exception("No idea what you are trying to run  by clicking this button $id"))
                        }
                    }
                }
                menu.build().show()
            }
        } else {
            layout.findViewById<RelativeLayout>(R.id.userlogin_holder).visibility = RelativeLayout.GONE
        }
    }

    /**
     * Both callbacks wrap their work in layout.post so the views are touched on the UI thread.
     * Success stops the refresh spinner, swaps in the new app list and updates the avatar inside a
     * second post on the RecyclerView. Failure shows the shared snackbar and also stops the
     * spinner, so a failed pull-to-refresh does not keep spinning.
     */
    private fun reloadFavList(dataSource: ContainerAppData, layout: View, adapter: EventAdapter, snack: Snackbar) {
        dataSource.getFavourites(object : ContainerAppData.Result<ContainerAppData.FavouriteRequest> {
            override fun success(done: ContainerAppData.FavouriteRequest) {
                layout.post {
                    layout.findViewById<TextView>(R.id.loading).visibility = View.GONE
                    AlmaLog.d(done.toString())
                    layout.findViewById<RecyclerView>(R.id.recycler_view).post {
                        layout.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
                        adapter.update(done.apps)
                        rightTopLogoutSystem(layout, done)
                    }
                }
            }

            override fun fail(error: Throwable) {
                layout.post {
                    layout.findViewById<TextView>(R.id.loading).visibility = View.GONE
                    AlmaLog.e(error)
                    // activity is null once the fragment is detached, so the text falls back to
                    // the raw error.
                    snack.setText(if (activity != null) AlmaLog.humanError(activity, error) else "Unknown error $error")
                    snack.show()
                    layout.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
                }
            }
        })
    }


    /**
     * Keeps the current list in apps and takes a click callback, so it does not need a reference
     * to the fragment.
     */
    class EventAdapter(private val openAppCallback: (ContainerAppData.App) -> Unit) : RecyclerView.Adapter<EventAdapter.ViewHolder>() {
        var apps: List<ContainerAppData.App> = emptyList()

        override fun getItemCount(): Int {
            return this.apps.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ei_container_event_item, parent, false)
            return ViewHolder(view)
        }

        /**
         * The click listener captures the bound item, so a recycled view always opens the app it
         * currently shows.
         */
        override fun onBindViewHolder(holder: ViewHolder, listPosition: Int) {
            val view = holder.itemView
            val item = apps[listPosition]

            val image = view.findViewById<ImageHolder>(R.id.item_image)

            image.setImage(item.startScreenImage)
            view.findViewById<TextView>(R.id.item_title).text = item.name
            view.findViewById<TextView>(R.id.item_subtitle).text = item.subtitle
            view.setRipple(AppColor.white(),AppColor.classi_blue)

            view.setOnClickListener { openAppCallback.invoke(item) }
        }

        /**
         * The diff runs against the list held before the swap. For example, with old [a, b] and
         * new [b, c] compared by uniqueName, a is removed, c is inserted and b is checked for
         * changed contents.
         */
        fun update(newApps: List<ContainerAppData.App>) {
            val diffResult = DiffUtil.calculateDiff(EventDiffCallback(newApps, this.apps))

            diffResult.dispatchUpdatesTo(this)
            apps = newApps
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


        /**
         * The constructor takes the new list first and the old list second, the reverse of
         * DiffUtil's own old/new naming.
         */
        class EventDiffCallback(internal var newApps: List<ContainerAppData.App>, internal var oldApps: List<ContainerAppData.App>) : DiffUtil.Callback() {

            override fun getOldListSize(): Int {
                return oldApps.size
            }

            override fun getNewListSize(): Int {
                return newApps.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Identity is uniqueName alone, so an app whose other fields change is treated as
                // the same item and may be redrawn in place.
                return oldApps[oldItemPosition].uniqueName == newApps[newItemPosition].uniqueName
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Compares contents with ==, which calls App's equals.
                return oldApps[oldItemPosition] == newApps[newItemPosition]
            }
        }
    }

    /**
     * Acts only when the intent has "debug_autologin": the session is cleared first, then "user"
     * logs in with debug_user and debug_pass, and "guest" starts a guest login. "disable" and any
     * other value leave the user logged out. The !! calls throw if "user" is given without both
     * credentials.
     */
    override fun performAutoLogin() {

        // Auto Login
        if (intent.hasExtra("debug_autologin")) {
            SessionManager.getInstance().forgetSession()
            when (intent.getStringExtra("debug_autologin")) {
                "user" -> RestClient.defaultConnection.loginWithCredentials(intent.getStringExtra("debug_user")!!,
                        intent.getStringExtra("debug_pass")!!,
                        defaultRestResponseCallback(R.string.app_login_busy_normal))
                "guest" -> loginGuestOnlyApp()
                "disable" -> {
                }
            }
        }
    }

}
