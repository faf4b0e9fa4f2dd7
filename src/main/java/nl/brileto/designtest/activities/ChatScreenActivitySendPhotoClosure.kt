/*
 * Routes the outcome of getting a database and signed-in user after a photo upload.
 */
package nl.brileto.designtest.activities

import android.net.Uri
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.StorageReference
import kotlin.Pair
import nl.brileto.designtest.utilities.Try

class ChatScreenActivitySendPhotoClosure(private val url: Uri, private val activity: ChatScreenActivity, private val filePath: Uri, private val ref: StorageReference) : (Try<Pair<FirebaseDatabase, FirebaseUser>>) -> Unit
{
    override fun invoke(result: Try<Pair<FirebaseDatabase, FirebaseUser>>)
    {
        // A success value goes to PhotoMessageSender to post the photo message, and a failure goes
        // to DeleteUploadOnError, which removes the uploaded file at ref.
        result.success(PhotoMessageSender(url, activity, filePath)).fail(DeleteUploadOnError(ref))
    }
}
