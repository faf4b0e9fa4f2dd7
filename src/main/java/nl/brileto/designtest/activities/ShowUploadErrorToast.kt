/*
 * Shows a failure's message as a long toast on the chat screen; UploadDoneHandler uses it when a
 * message commit fails.
 */
package nl.brileto.designtest.activities

import android.widget.Toast

class ShowUploadErrorToast(private val activity: ChatScreenActivity) : (Throwable) -> Unit
{
    override fun invoke(throwable: Throwable)
    {
        Toast.makeText(activity, throwable.message, Toast.LENGTH_LONG).show()
    }
}
