/*
 * Empties the chat input box after a send succeeds; the Boolean value itself is not checked, so
 * any success clears the box.
 */
package nl.brileto.designtest.activities

import android.widget.EditText
import nl.brileto.designtest.R

class ClearChatboxOnSuccess(private val activity: ChatScreenActivity) : (Boolean) -> Unit
{
    override fun invoke(result: Boolean)
    {
        activity.findViewById<EditText>(R.id.edittext_chatbox).setText("")
    }
}
