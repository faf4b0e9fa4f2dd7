/*
 * Opens the chat thread of the group whose id is the link's url, for the user the chat database
 * reports; a failure is logged and shown to the user as a long toast.
 */
package nl.brileto.designtest.link

import android.widget.Toast
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.chat.models.ChatThreadGroup
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

/** extern-chat-group:<group id> opens the chat of that group. */
class ExternChatGroupLink(json: JSONObject) : Link(json), SelfContainedLinkInterface {

    override fun run(dep: ActionHandler.DepInjection) {
        val activity = dep.activity
        ChatBuilder.getDatabase { result ->
            result.success { (_, user) ->
                ChatThreadGroup(groupId = url, userId = user.uid).startChatActivityForThread(activity, dep.getClosestNode())
            }.fail {
                AlmaLog.e(it)
                Toast.makeText(activity, AlmaLog.humanError(activity, it), Toast.LENGTH_LONG).show()
            }
        }
        // Called outside the database callback, so it does not wait for that result.
        ActionHandler.handleOnDone(dep)
    }
}
