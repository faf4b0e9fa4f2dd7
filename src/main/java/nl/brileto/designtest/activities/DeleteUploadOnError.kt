/*
 * Logs the failure and deletes the already uploaded file at ref, so a photo whose message step
 * failed is not left in storage.
 */
package nl.brileto.designtest.activities

import com.google.firebase.storage.StorageReference
import nl.brileto.designtest.utilities.AlmaLog

class DeleteUploadOnError(private val ref: StorageReference) : (Throwable) -> Unit
{
    override fun invoke(throwable: Throwable)
    {
        AlmaLog.e(throwable)

        // Delete the file
        ref.delete()
    }
}
