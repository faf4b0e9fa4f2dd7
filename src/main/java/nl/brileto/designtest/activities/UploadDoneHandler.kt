/*
 * Routes a message commit outcome: success clears the chat input box through
 * ClearChatboxOnSuccess, and failure shows the error as a toast.
 */
package nl.brileto.designtest.activities

import nl.brileto.designtest.utilities.Try

class UploadDoneHandler(private val activity: ChatScreenActivity) : (Try<Boolean>) -> Unit
{
    override fun invoke(done: Try<Boolean>)
    {
        done.success(ClearChatboxOnSuccess(activity)).fail(ShowUploadErrorToast(activity))
    }
}
