/*
 * Backs a chat between two users. Both users build the same thread id by sorting their two ids and
 * joining them with "_": ids "b" and "a" give "a_b" whichever side builds it, so both read and
 * write one message node. The title and image come from the other user's profile through
 * UserCache. New messages are pushed together with thread entries for both users. getLastMessage
 * recounts the unread messages from each list getAllMessages delivers.
 */
package nl.brileto.designtest.chat.models

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.firebase.database.FirebaseDatabase
import nl.brileto.designtest.activities.ChatScreenActivity
import nl.brileto.designtest.chat.models.UserCache.ChatUser
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.chat.utilites.addMessagesListenerWithListenerKiller
import nl.brileto.designtest.extensions.putParentNode
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try

/** The chat of two users: messages in `messages/<both ids, sorted>`, listed for each in `threads/<id>/<other id> = "personal"`. */
class ChatThreadPersonal(private val toId: String, private val userId: String) : ChatThread(listOf(toId, userId).sorted().joinToString("_")) {
    /**
     * Messages not read and not sent by userId, as counted in the last list getLastMessage
     * received; 0 before any list has arrived.
     */
    private var unreadCount = 0

    override fun getTitle(database: FirebaseDatabase, param: (title: String, image: String?) -> Unit) {
        // If the user lookup fails, the error is only logged and param is never called.
        getOtherUser(database) {
            it.success { user -> param(user.name, user.image) }.fail { e -> AlmaLog.e(e) }
        }
    }

    fun getOtherUser(database: FirebaseDatabase, result: (Try<ChatUser>) -> Unit) = UserCache.getUser(database, toId, result)

    override fun commitNewMessage(database: FirebaseDatabase, message: ChatMessage, result: (Try<Boolean>) -> Unit) {
        val key = database.getReference("messages").child(id).push().key
        // One updateChildren call writes the message and both users' thread entries together. The
        // thread therefore appears in the receiver's list as well as the sender's.
        database.getReference().updateChildren(mapOf(
                "messages/$id/$key" to message.toMap(),
                "threads/$userId/$toId" to "personal",
                "threads/$toId/$userId" to "personal"))
                .addOnCompleteListener { result(if (it.isSuccessful) Try.Success(true) else Try.Fail(it.exception ?: Exception("Message not sent"))) }
    }

    override fun getAllMessages(database: FirebaseDatabase, listnerKiller: ListnerKiller, result: (Try<List<ChatMessage>>) -> Unit) =
            database.getReference("messages").child(id).addMessagesListenerWithListenerKiller(listnerKiller, result)

    override fun startChatActivityForThread(activity: Activity, node: Node) {
        val intent = Intent(activity, ChatScreenActivity::class.java)
        intent.putExtra("fromId", userId)
        intent.putExtra("chatId", toId)
        intent.putExtras(Bundle().apply { putParentNode(node) })
        activity.startActivity(intent)
    }

    override fun getLastMessage(database: FirebaseDatabase, listnerKiller: ListnerKiller, result: (Try<ChatMessage>) -> Unit) =
            getAllMessages(database, listnerKiller) { messages ->
                messages.success { list ->
                    unreadCount = list.count { !it.isRead && it.fromID != userId }
                    // An empty list sets unreadCount to 0 and leaves result uncalled.
                    list.lastOrNull()?.let { result(Try.Success(it)) }
                }.fail { result(Try.Fail(it)) }
            }

    override fun getUnreadCount() = unreadCount

    override fun getSenderId() = userId
}
