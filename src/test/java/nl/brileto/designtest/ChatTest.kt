package nl.brileto.designtest

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import nl.brileto.designtest.activities.ChatScreenActivity
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatThreadGroup
import nl.brileto.designtest.chat.models.ChatThreadPersonal
import nl.brileto.designtest.chat.utilites.ChatBuilder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var main: MainActivity
    private lateinit var db: FirebaseDatabase
    private lateinit var me: String

    /** Logs in and signs in to the chat as the app does; Anna, Bas and their group are in the chat already. */
    private fun start() {
        main = loggedInMain().get()
        ChatBuilder.getDatabase { it.success { (db, user) -> this.db = db; me = user.uid } }
        waitUntil { ::me.isInitialized }
        db.getReference().updateChildren(mapOf("users/anna/name" to "Anna", "users/bas/name" to "Bas", "groups/ploeg/name" to "De ploeg"))
    }

    // The app and the chat stand-in post their updates on the main looper, the overview after a pause
    private fun settle(condition: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); condition() }

    private fun message(text: String, from: String) = ChatMessage(text, from, isRead = false, type = "text", timestamp = System.currentTimeMillis())

    private fun opened(): ChatScreenActivity {
        var next: Intent? = null
        settle { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        return Robolectric.buildActivity(ChatScreenActivity::class.java, next).setup().get()
    }

    private fun overview(): View {
        main.openPage("v3/view/chats").view!!.click("Gesprekken")
        settle { main.bigFragmentManager.getCurrentActive()?.getPage()?.url == "BriletoCHAt_overview" }
        return main.bigFragmentManager.getCurrentActive()!!.view!!
    }

    private fun View.unread() = findViewById<TextView>(R.id.is_not_read)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @After
    fun logOut() {
        SessionManager.getInstance().forgetSession()
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Test
    fun sentMessagesShowInTheThreadInTurnAndTheLastInTheOverview() {
        start()
        main.openPage("v3/view/chats").view!!.click("Chat met Anna")
        val chat = opened()
        for (text in listOf("Hoi Anna", "Tot zo")) {
            chat.findViewById<EditText>(R.id.edittext_chatbox).setText(text)
            chat.findViewById<View>(R.id.button_chatbox_send).performClick()
        }
        settle { chat.window.decorView.texts().containsAll(listOf("Anna", "Hoi Anna", "Tot zo")) }
        fun top(text: String) = IntArray(2).also { chat.window.decorView.find(text)!!.getLocationInWindow(it) }[1]
        assertTrue(top("Hoi Anna") < top("Tot zo")) // the newest at the bottom
        val overview = overview()
        settle { overview.texts().containsAll(listOf("Anna", "Tot zo")) }
        assertNull(overview.unread())
    }

    @Test
    fun messageFromTheOtherUserIsUnreadUntilShown() {
        start()
        ChatThreadPersonal(toId = me, userId = "anna").commitNewMessage(db, message("Ben je er al?", "anna")) {}
        val overview = overview()
        settle { overview.unread() == "1" }
        overview.click("Anna")
        val chat = opened()
        settle { "Ben je er al?" in chat.window.decorView.texts() }
        settle { overview.unread() == null }
    }

    @Test
    fun groupChatNamesTheSenders() {
        start()
        ChatThreadGroup(groupId = "ploeg", userId = "bas").commitNewMessage(db, message("Training om 8 uur", "bas")) {}
        main.openPage("v3/view/chats").view!!.click("Chat met de ploeg")
        val chat = opened()
        settle { chat.window.decorView.texts().containsAll(listOf("De ploeg", "Bas", "Training om 8 uur")) }
    }

    @Test
    fun otherUserOnlineShowsInTheChat() {
        start()
        db.getReference("users/anna/state").setValue(mapOf("online" to true, "timestamp" to System.currentTimeMillis() / 1000))
        main.openPage("v3/view/chats").view!!.click("Chat met Anna")
        val chat = opened()
        settle { "Online" in chat.window.decorView.texts() }
    }

    @Test
    fun overviewWithoutConversationsSaysSo() {
        start()
        val overview = overview()
        settle { main.getString(R.string.app_chat_no_conversation) in overview.texts() }
        assertFalse("Anna" in overview.texts())
    }

    @Test
    fun overviewLinkWithoutATopRightButtonOpensTheOverview() {
        start()
        main.openPage("v3/view/chats").view!!.click("Alle gesprekken")
        settle { main.bigFragmentManager.getCurrentActive()?.getPage()?.url == "BriletoCHAt_overview" }
    }

    @Test
    fun closedChatNoLongerFollowsTheOtherUsersState() {
        start()
        main.openPage("v3/view/chats").view!!.click("Chat met Anna")
        var next: Intent? = null
        settle { shadowOf(main).nextStartedActivity?.also { next = it } != null }
        val controller = Robolectric.buildActivity(ChatScreenActivity::class.java, next).setup()
        val chat = controller.get()
        settle { "Anna" in chat.window.decorView.texts() }
        controller.pause().stop().destroy()
        db.getReference("users/anna/state").setValue(mapOf("online" to true, "timestamp" to System.currentTimeMillis() / 1000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertFalse("Online" in chat.window.decorView.texts())
    }
}
