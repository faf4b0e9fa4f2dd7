/*
 * Looks up chat users by id. It answers from an in-memory map when it can, and otherwise reads
 * users/<id> once from the database and stores what it finds. The map lives as long as the
 * process, and this code only ever adds to it.
 */
package nl.brileto.designtest.chat.models

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import nl.brileto.designtest.utilities.Try

/** The chat users (`users/<id>`: name, image) read so far, by id. */
object UserCache {
    data class ChatUser(val id: String, val name: String, val image: String?)

    private val users = HashMap<String, ChatUser>()

    fun getUser(database: FirebaseDatabase, id: String, result: (Try<ChatUser>) -> Unit) {
        /**
         * A cached user is delivered synchronously, before getUser returns.
         */
        synchronized(users) { users[id] }?.let {
            result(Try.Success(it))
            return
        }
        database.getReference("users").child(id).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                result(Try.Fail(error.toException()))
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing node is not cached, and neither is a cancelled read, so the next call
                // for that id reads again.
                if (!snapshot.exists()) {
                    result(Try.Fail(Exception("Unknown chat user $id")))
                    return
                }
                val user = ChatUser(id, snapshot.child("name").getValue(String::class.java) ?: "", snapshot.child("image").getValue(String::class.java))
                synchronized(users) { users[id] = user }
                result(Try.Success(user))
            }
        })
    }
}
