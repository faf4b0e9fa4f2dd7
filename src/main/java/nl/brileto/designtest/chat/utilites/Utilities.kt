/*
 * Formats message times for display and adds Query extensions that hand a value listener to a
 * ListnerKiller before attaching it. They pass snapshots or parsed messages on as Try results.
 */
package nl.brileto.designtest.chat.utilites

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.utilities.Try
import java.text.DateFormat
import java.util.Date
import java.util.Locale

object Utilities {

    fun getHours(time: Long): String {
        val date = Date(time)
        val today = Date()
        // Both bounds are in milliseconds: 24 and 48 hours before now.
        val yesterday = today.time - (24 * 60 * 60 * 1000)
        val twoDays = today.time - (24 * 60 * 60 * 1000 * 2)
        return when {
            // Times between 48 and 24 hours ago show Yesterday, older ones show a short date, and
            // anything newer shows a short time. For example, 30 hours ago gives Yesterday.
            time in twoDays..yesterday -> "Yesterday"
            time < yesterday -> DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date)
            else -> DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(date)
        }
    }
}

fun Query.addValueEventListenerWithListenerKiller(listnerKiller: ListnerKiller, result: (Try<DataSnapshot>) -> Unit){
    val listener = object : ValueEventListener{
        override fun onCancelled(error: DatabaseError) {
            result(Try.Fail(error.toException()))
        }

        override fun onDataChange(snapshot: DataSnapshot) = result(Try.Success(snapshot))
    }
    // Handed to listnerKiller together with this query before the listener is attached.
    listnerKiller.addListener(this,listener)
    addValueEventListener(listener)
}

/**
 * Each change delivers the whole list again, one ChatMessage per child. A child that lacks a
 * required field throws from fromDataSnapshot instead of reaching fail.
 */
fun Query.addMessagesListenerWithListenerKiller(listnerKiller: ListnerKiller, result: (Try<List<ChatMessage>>) -> Unit) =
        addValueEventListenerWithListenerKiller(listnerKiller) { data ->
            data.success { result(Try.Success(it.children.map { message -> ChatMessage.fromDataSnapshot(message) })) }
                    .fail { result(Try.Fail(it)) }
        }
