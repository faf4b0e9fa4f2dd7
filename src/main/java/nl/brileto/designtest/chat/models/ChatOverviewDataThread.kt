/*
 * Keeps a live listener on the signed-in user's thread list and republishes the overview list
 * whenever anything in it changes. startThread creates the single instance held in startObject,
 * and start obtains the database and user before listen begins. Each change of the list rebuilds
 * the thread set, and load fills every item's title, image, last message and unread count.
 * lastConversations lives in the companion, so its items and their order outlast any instance.
 * killThread removes both groups of listeners and clears startObject.
 */
package nl.brileto.designtest.chat.models

import com.google.firebase.database.FirebaseDatabase
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.chat.utilites.addValueEventListenerWithListenerKiller
import nl.brileto.designtest.eiwidgets.EIChatOverviewWidget.ChatThreadItem
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try
import org.greenrobot.eventbus.EventBus

/** Follows the user's threads (`threads/<uid>`) with their title, last message and unread count, and posts them as a sticky [ChatOverviewDataHolder]. */
class ChatOverviewDataThread private constructor() {
    /**
     * One killer holds the thread-list listener. The other holds the per-thread last-message
     * listeners, which are dropped and rebuilt on every change of the list.
     */
    private val listnerKiller = ListnerKiller()
    private val threadListnerKiller = ListnerKiller()

    private fun start() {
        // The result may arrive after killThread, and the identity check keeps a stopped instance
        // from starting to listen.
        ChatBuilder.getDatabase { result ->
            result.success { (database, user) ->
                if (startObject === this) listen(database, user.uid)
            }.fail {
                // On failure the error is posted and the instance stops itself, so a later
                // startThread can create a new one.
                post(Try.Fail(it))
                killThread()
            }
        }
    }

    private fun listen(database: FirebaseDatabase, userId: String) {
        database.getReference("threads").child(userId).addValueEventListenerWithListenerKiller(listnerKiller) { result ->
            result.success { data ->
                threadListnerKiller.onDestroy()
                // The stored value of each thread picks its type. A key whose value is neither
                // "personal" nor "group" is skipped.
                val threads = data.children.mapNotNull { thread ->
                    when (thread.getValue(String::class.java)) {
                        "personal" -> ChatThreadPersonal(thread.key!!, userId)
                        "group" -> ChatThreadGroup(thread.key!!, userId)
                        else -> null
                    }
                }
                // Items for threads that left the list are removed. Remaining items keep their
                // order, and load appends new ones at the end.
                lastConversations.keys.retainAll(threads.map { it.id })
                threads.forEach { load(database, it) }
                // This is posted right after the loads start, so new items may still lack a title
                // or message. Each load answer posts the list again.
                post(Try.Success(lastConversations.values.toList()))
            }.fail { post(Try.Fail(it)) }
        }
    }

    private fun load(database: FirebaseDatabase, thread: ChatThread) {
        val item = lastConversations.getOrPut(thread.id) { ChatThreadItem() }
        item.thread = thread
        thread.getTitle(database) { title, image ->
            item.username = title
            item.image = image
            post(Try.Success(lastConversations.values.toList()))
        }
        thread.getLastMessage(database, threadListnerKiller) { result ->
            result.success {
                item.lastMessage = it
                item.count = thread.getUnreadCount()
                post(Try.Success(lastConversations.values.toList()))
            }.fail { AlmaLog.e(it) }
        }
    }

    private fun post(contents: Try<List<ChatThreadItem>>) {
        // Posts from an instance that is no longer startObject are dropped.
        if (startObject === this) EventBus.getDefault().postSticky(ChatOverviewDataHolder(contents))
    }

    fun killThread() {
        listnerKiller.onDestroy()
        threadListnerKiller.onDestroy()
        if (startObject === this) startObject = null
    }

    companion object {
        val lastConversations = LinkedHashMap<String, ChatThreadItem>()
        var startObject: ChatOverviewDataThread? = null
            private set

        fun startThread() {
            // A call while an instance is running does nothing.
            if (startObject != null) return
            val thread = ChatOverviewDataThread()
            startObject = thread
            thread.start()
        }
    }
}
