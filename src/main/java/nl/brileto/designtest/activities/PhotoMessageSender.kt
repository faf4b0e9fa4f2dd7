/*
 * Builds a photo chat message once the uploaded file's URL is known and commits it to the
 * activity's current chat thread. The message text is the URL string, the sender is the thread's
 * fromId, and the two size values come from activity.getSizes(filePath). The commit outcome goes
 * to UploadDoneHandler, which clears the input box or shows a toast.
 */
package nl.brileto.designtest.activities

import android.net.Uri
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import java.util.Date
import kotlin.Pair
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatThreadGroup
import nl.brileto.designtest.chat.models.ChatThreadPersonal
import nl.brileto.designtest.utilities.AlmaLog

class PhotoMessageSender(
        private val url: Uri,
        private val activity: ChatScreenActivity,
        private val filePath: Uri) : (Pair<FirebaseDatabase, FirebaseUser>) -> Unit
{
    override fun invoke(data: Pair<FirebaseDatabase, FirebaseUser>)
    {
        // Only the database is used; the signed-in user in the pair is ignored.
        val (db, _) = data

        AlmaLog.d("Uploaded $url")

        // If getSizes returns null, both size fields of the message are passed as null.
        val sizes = activity.getSizes(filePath)

        AlmaLog.d("IMAGE SIZES $sizes")

        val existing_thread = activity.chatThread

        // Personal and group threads build the same message from their own fromId with the current
        // time in milliseconds. Any other thread type throws before commitNewMessage, so nothing
        // is written.
        val message = when (existing_thread)
        {
            is ChatThreadPersonal ->
            {
                ChatMessage(
                        url.toString(),
                        existing_thread.fromId,
                        false,
                        "photo",
                        sizes?.first,
                        sizes?.second,
                        Date().time)
            }
            is ChatThreadGroup    ->
            {
                ChatMessage(
                        url.toString(),
                        existing_thread.fromId,
                        false,
                        "photo",
                        sizes?.first,
                        sizes?.second,
                        Date().time)
            }
            else                  -> throw Exception("Crash on photo place")
        }
        // UploadDoneHandler receives the Try<Boolean> outcome of the commit.
        existing_thread.commitNewMessage(db, message, UploadDoneHandler(activity))
    }
}
