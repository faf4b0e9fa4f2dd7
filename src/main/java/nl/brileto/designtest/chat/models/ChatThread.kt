/*
 * Abstract chat conversation identified by id. Subclasses supply its title, messages, unread count
 * and sender, deliver database results through callbacks wrapped in Try, and can open a chat
 * screen for it.
 */
package nl.brileto.designtest.chat.models

import android.app.Activity
import com.google.firebase.database.FirebaseDatabase
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.Try

abstract class ChatThread(val id: String) {
    abstract fun getTitle(database: FirebaseDatabase, param: (title: String, image: String?) -> Unit)
    abstract fun commitNewMessage(database: FirebaseDatabase, message: ChatMessage, result: (Try<Boolean>) -> Unit)
    abstract fun getAllMessages(database: FirebaseDatabase, listnerKiller: ListnerKiller, result: (Try<List<ChatMessage>>) -> Unit)
    abstract fun startChatActivityForThread(activity: Activity, node: Node)
    abstract fun getLastMessage(database: FirebaseDatabase, listnerKiller: ListnerKiller, result: (Try<ChatMessage>) -> Unit)
    abstract fun getUnreadCount(): Int
    abstract fun getSenderId(): String
    /**
     * Read-only property that calls getSenderId on every access.
     */
    val fromId get() = getSenderId()
}
