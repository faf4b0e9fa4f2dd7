/*
 * Backs a group chat with the Firebase Realtime Database. The title is read once from the group
 * node, and new messages are pushed under the group's message node. Messages are read through
 * addMessagesListenerWithListenerKiller, and opening the thread starts ChatScreenActivity with the
 * group's id. getLastMessage goes through getAllMessages and recounts unreadCount on each list it
 * gets, so getUnreadCount is only current after a list has arrived.
 */
package nl.brileto.designtest.chat.models

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import nl.brileto.designtest.activities.ChatScreenActivity
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.chat.utilites.addMessagesListenerWithListenerKiller
import nl.brileto.designtest.extensions.putParentNode
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try

/** A group chat: `groups/<id>` {name, image}, messages in `messages/<id>`, listed in `threads/<user id>/<id> = "group"`. */
class ChatThreadGroup(private val groupId: String, private val userId: String) : ChatThread(groupId) {
    /**
     * Messages not yet read and not sent by userId, as counted in the last list getLastMessage
     * received; 0 until then.
     */
    private var unreadCount = 0

    override fun getTitle(database: FirebaseDatabase, param: (title: String, image: String?) -> Unit) {
        // A cancelled read is only logged, so param is not called then. A missing name becomes an
        // empty string, while a missing image stays null.
        database.getReference("groups").child(groupId).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) = AlmaLog.e(error.toException())

            override fun onDataChange(snapshot: DataSnapshot) =
                    param(snapshot.child("name").getValue(String::class.java) ?: "", snapshot.child("image").getValue(String::class.java))
        })
    }

    override fun commitNewMessage(database: FirebaseDatabase, message: ChatMessage, result: (Try<Boolean>) -> Unit) {
        val key = database.getReference("messages").child(id).push().key
        // Both paths go in one updateChildren call, so the message and the thread entry are
        // written together or not at all. Only the sender's own thread list gets the entry. A
        // failed task with no exception is reported as "Message not sent".
        database.getReference().updateChildren(mapOf(
                "messages/$id/$key" to message.toMap(),
                "threads/$userId/$groupId" to "group"))
                .addOnCompleteListener { result(if (it.isSuccessful) Try.Success(true) else Try.Fail(it.exception ?: Exception("Message not sent"))) }
    }

    override fun getAllMessages(database: FirebaseDatabase, listnerKiller: ListnerKiller, result: (Try<List<ChatMessage>>) -> Unit) =
            database.getReference("messages").child(id).addMessagesListenerWithListenerKiller(listnerKiller, result)

    override fun startChatActivityForThread(activity: Activity, node: Node) {
        val intent = Intent(activity, ChatScreenActivity::class.java)
        intent.putExtra("fromId", userId)
        intent.putExtra("groupId", groupId)
        intent.putExtras(Bundle().apply { putParentNode(node) })
        activity.startActivity(intent)
    }

    override fun getLastMessage(database: FirebaseDatabase, listnerKiller: ListnerKiller, result: (Try<ChatMessage>) -> Unit) =
            getAllMessages(database, listnerKiller) { messages ->
                messages.success { list ->
                    unreadCount = list.count { !it.isRead && it.fromID != userId }
                    // An empty list sets unreadCount to 0 and never calls result.
                    list.lastOrNull()?.let { result(Try.Success(it)) }
                }.fail { result(Try.Fail(it)) }
            }

    override fun getUnreadCount() = unreadCount

    override fun getSenderId() = userId
}
