/*
 * Shows the signed-in user's chat threads as a list, newest message first, and keeps that list
 * current from events. configureView checks Google Play services and starts
 * ChatOverviewDataThread. Between onAttach and onDetach the widget is registered on the default
 * EventBus, so it receives ChatOverviewDataHolder events. Each event goes through a 250 ms
 * Debounce, then updateView rebuilds every row of the chatlist LinearLayout. If loading fails, or
 * building the rows throws, the list is replaced by a single TextView holding the error message.
 */
package nl.brileto.designtest.eiwidgets

import android.app.Activity
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.common.GoogleApiAvailability

import kotlin.random.Random

import nl.brileto.designtest.R
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatOverviewDataHolder
import nl.brileto.designtest.chat.models.ChatOverviewDataThread
import nl.brileto.designtest.chat.models.ChatThread
import nl.brileto.designtest.chat.utilites.Utilities
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class EIChatOverviewWidget (val obj:JSONObject,parent: Node): Widget(obj,parent) {

    /**
     * Shared by every updateTheView call, so a burst of events leads to a single rebuild.
     */
    private val debounce = Debounce(250L)

    /**
     * Each read gives a new random value and writes are ignored, so two reads almost never compare
     * equal.
     */
    override var contentHash: Int
        get() = Random.nextInt()
        set(value) {}

    override fun configureView(view: View) {

        // The Boolean result is discarded. The only effect here is the error dialog when the
        // problem can be fixed by the user.
        activity?.let {
            isGooglePlayServicesAvailable(it)
        }

        ChatOverviewDataThread.startThread()

    }

    /**
     * Returns true only when the status is SUCCESS. For any other status it returns false, and
     * shows the platform's error dialog (request code 2404) when the error is user-resolvable.
     */
    fun isGooglePlayServicesAvailable(activity: Activity): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()

        val status = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        if (status != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show()
            }
            return false
        }

        return true
    }

    /**
     * Sticky delivery on the main thread means the latest posted overview is delivered as soon as
     * onAttach registers. It is not held back until the next post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun updateTheView(event: ChatOverviewDataHolder) {
        AlmaLog.d("OVERVIEW GOT UPDATE")
        // Only the closure from the last event in a burst runs, so older event contents are
        // dropped. The view is read when the closure runs, not when the event arrives.
        debounce.attempt {
            AlmaLog.d("OVERVIEW RUNNING UPDATE")
            view?.let { view ->
                event.contents.success { threads ->
                    try{
                        // Exceptions from updateView are caught here, including the one from
                        // activity!! when no activity is set. The list then shows the exception
                        // message instead of rows.
                        updateView(view.findViewById(R.id.chatlist), threads)
                    }catch (e:Exception){
                        view.findViewById<LinearLayout>(R.id.chatlist).removeAllViews()
                        val text = TextView(view.context)
                        text.text = e.message
                        view.findViewById<LinearLayout>(R.id.chatlist).addView(text)
                        AlmaLog.e(Exception("Update error", e))
                    }
                }.fail {
                    view.findViewById<LinearLayout>(R.id.chatlist).removeAllViews()
                    val text = TextView(view.context)
                    text.text = it.message
                    view.findViewById<LinearLayout>(R.id.chatlist).addView(text)
                    AlmaLog.e(Exception("Update error in deeper code", it))
                }
            } ?: AlmaLog.e(RuntimeException("Missing view"))

        }
    }

    /** Runs only the last runnable passed within the interval. */
    inner class Debounce(private val mInterval: Long) {
        /**
         * The no-argument Handler is bound to the Looper of the thread that builds the widget, and
         * the posted runnables run on that thread.
         */
        private val mHandler = Handler()
        fun attempt(runnable: Runnable) {
            // Passing null clears every pending runnable on this handler. With attempts at 0, 100
            // and 200 ms, one run happens at 450 ms.
            mHandler.removeCallbacksAndMessages(null)
            mHandler.postDelayed(runnable, mInterval)
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        try {
            // Unregistering an object that is not registered is caught and logged, so a detach
            // without a matching attach does not crash.
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            AlmaLog.e(Exception("Detach", e))
        }

    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        try {

            EventBus.getDefault().register(this);

        } catch (e: Exception) {
            // EventBus throws when a subscriber is registered twice. Unregistering first and then
            // registering again leaves exactly one registration.
            try {
                EventBus.getDefault().unregister(this)
                EventBus.getDefault().register(this)
            } catch (e: Exception) {
                AlmaLog.e(Exception("Attach", e))
            }

        }
    }

    /**
     * Clears the list and inflates one row per thread that has a last message. Rows are ordered by
     * that message's timestamp, newest first. When no thread qualifies, it adds a centered "no
     * conversation" text instead.
     */
    fun updateView(listview: LinearLayout,raw_threads:List<ChatThreadItem>){

        val activity = activity!!

        listview.removeAllViews()

        // sortedBy sorts in ascending order and asReversed then reads the list backwards.
        // Timestamps 5, 9, 2 give the order 9, 5, 2.
        val threads = raw_threads.filter { it.lastMessage != null }.sortedBy { it.lastMessage?.timestamp }.asReversed()

        for (threadItem in threads) {

            val view = activity.layoutInflater.inflate(R.layout.chat_overview_item, null)

            // Placeholder values are set first. The fields below overwrite them for the data the
            // thread actually has.
            view.findViewById<TextView>(R.id.text_view).setText(R.string.app_loading)
            view.findViewById<TextView>(R.id.time).setText("")
            view.findViewById<TextView>(R.id.is_not_read).visibility = View.GONE
            view.findViewById<TextView>(R.id.sender).setText("??!")

            listview.addView(view)
            // The unread badge stays hidden unless the count is positive. A count of 3 shows "3".
            if(threadItem.count > 0){
                view.findViewById<TextView>(R.id.is_not_read).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.is_not_read).setText(threadItem.count.toString())
            }
            view.findViewById<TextView>(R.id.sender).setText(threadItem.username ?: "")

            view.findViewById<ImageHolder>(R.id.profileimage).backgroundColor = AppColor.lightgrey().toInt()
            view.findViewById<ImageHolder>(R.id.profileimage).setScaleType(ImageView.ScaleType.CENTER_CROP)

            view.findViewById<ImageHolder>(R.id.profileimage).setImage(threadItem.image ?: "")

            threadItem.lastMessage?.let {
                view.findViewById<TextView>(R.id.time).setText(Utilities.getHours(it.timestamp))
                // Only "text" messages show their content. Any other type shows its name in upper
                // case, so "image" shows as "IMAGE".
                if(it.type == "text"){
                    view.findViewById<TextView>(R.id.text_view).setText(it.content)
                }else{
                    view.findViewById<TextView>(R.id.text_view).setText(it.type.toUpperCase())
                }
            }
            view.setOnClickListener {
                // A thread item without a thread renders normally but does nothing when tapped.
                threadItem.thread?.let { thread -> thread.startChatActivityForThread(activity, this@EIChatOverviewWidget) }
            }

        }

        if (threads.isEmpty()) {
            val text = TextView(listview.context)
            // 10 dp is converted to pixels and used as padding on all four sides.
            val padding = listview.context.convertDpToPixel(10f)
            text.setPadding(padding, padding, padding, padding)
            text.gravity = Gravity.CENTER
            text.setText(R.string.app_chat_no_conversation)
            listview.addView(text, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }

    }

    internal override fun viewResourceIdentifier(): Int = R.layout.chat_overview_content


    /**
     * One row of the overview. Rows whose lastMessage is null are filtered out in updateView.
     */
    data class ChatThreadItem(var thread: ChatThread? = null,
                              var username: String? = null,
                              var image: String? = null,
                              var count: Int = 0,
                              var lastMessage: ChatMessage? = null) {
    }
}
