/*
 * Shows the messages of one ChatThread in a RecyclerView with two row layouts. The layout for each
 * row is chosen by comparing the message's sender with the thread's sender id. updateList swaps in
 * a whole new list and redraws every row. Binding fills in the text or the photo and the time. For
 * received rows it also writes through the message's isUnreadRefrence and looks up the sender's
 * name through UserCache.
 */
package nl.brileto.designtest.chat.utilites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import nl.brileto.designtest.R
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatThread
import nl.brileto.designtest.chat.models.ChatThreadGroup
import nl.brileto.designtest.chat.models.UserCache
import nl.brileto.designtest.elements.ImageHolder

/** The messages of a chat: the user's own on the right, the others' on the left (named in a group, marked read once shown). */
class ChatAdapter(private val context: Context, private val database: FirebaseDatabase, private val thread: ChatThread) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {
    private var messages: List<ChatMessage> = listOf()

    fun updateList(list: List<ChatMessage>) {
        messages = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = messages.size

    /**
     * Gives SENT when the message came from thread.getSenderId(), otherwise RECEIVED;
     * onCreateViewHolder picks the layout from this value.
     */
    override fun getItemViewType(position: Int) = if (messages[position].fromID == thread.getSenderId()) SENT else RECEIVED

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (viewType == SENT) R.layout.chat_message_sent else R.layout.chat_message_received
        return ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView
        val message = messages[position]
        val isPhoto = message.type == "photo"

        val text = view.findViewById<TextView>(R.id.text_message_body)
        val photo = view.findViewById<ImageHolder>(R.id.image_message_body)
        text.visibility = if (isPhoto) View.GONE else View.VISIBLE
        photo.visibility = if (isPhoto) View.VISIBLE else View.GONE
        if (isPhoto) photo.setImage(message.content) else text.text = message.content
        view.findViewById<TextView>(R.id.text_message_time).text = Utilities.getHours(message.timestamp)

        if (holder.itemViewType == RECEIVED) {
            // Runs on every bind of a received row, including rebinds while scrolling, and does
            // nothing when the reference is null.
            message.isUnreadRefrence?.setValue(true)
            val name = view.findViewById<TextView>(R.id.text_message_name)
            name.visibility = if (thread is ChatThreadGroup) View.VISIBLE else View.GONE
            // The name is cleared and the view tagged with the sender id before the async lookup.
            // The callback then checks the tag, so a recycled row that now shows another sender's
            // message does not get a stale name.
            name.text = ""
            name.tag = message.fromID
            if (thread is ChatThreadGroup) UserCache.getUser(database, message.fromID) {
                it.success { user -> if (name.tag == user.id) name.text = user.name }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val SENT = 0
        private const val RECEIVED = 1
    }
}
