/*
 * Models one chat message and converts it to and from its realtime database form: toMap builds the
 * fields to write, and fromDataSnapshot reads a stored node back. Timestamps are milliseconds in
 * memory and seconds in storage, so the two conversions divide and multiply by 1000.
 */
package nl.brileto.designtest.chat.models

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference

data class ChatMessage(
        val content: String,
        val fromID: String,
        val isRead: Boolean,
        val type: String,
        val width: Int? = null,
        val height: Int? = null,
        val timestamp: Long) {
    /**
     * Set only by fromDataSnapshot for an unread message; it points at that node's isRead child so
     * it can be updated later.
     */
    var isUnreadRefrence: DatabaseReference? = null

    fun toMap(): Map<String, Any> {
        // Integer division drops the sub-second part, for example 5500 ms is stored as 5.
        val newTimestamp = timestamp / 1000

        val fields : Map<String, Any> = mapOf("content" to content, "type" to type,"fromID" to fromID, "timestamp" to newTimestamp, "isRead" to isRead)
        // Size keys are written only when both dimensions are set, so a message with just one of
        // them stores neither.
        if(height != null && width != null){
            val size : Map<String, Any> = mapOf("width" to width, "height" to height)
            return fields + size;
        }else{
            return fields
        }

    }

    companion object {
        fun fromDataSnapshot(data: DataSnapshot): ChatMessage {
            val content = data.child("content").getValue(String::class.java)!!
            val type = data.child("type").getValue(String::class.java)!!
            val fromID = data.child("fromID").getValue(String::class.java)!!
            // A stored zero is read back as null, the same as a missing value.
            val width = (data.child("width").getValue(Int::class.java)).let { if (it == 0) null else it }
            val height = (data.child("height").getValue(Int::class.java)).let { if (it == 0) null else it }
            // A missing timestamp becomes 0, and stored seconds are turned back into milliseconds.
            val timestamp = (data.child("timestamp").getValue(Long::class.java) ?: 0) * 1000
            val isRead = (data.child("isRead").getValue(Boolean::class.java))!!

            val message = ChatMessage(content, fromID, isRead, type, width, height, timestamp)
            if (!message.isRead) {
                message.isUnreadRefrence = data.child("isRead").ref
            }
            return message
        }
    }
}
