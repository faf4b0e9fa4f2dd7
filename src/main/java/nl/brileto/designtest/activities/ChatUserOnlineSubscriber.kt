/*
 * Keeps the menu subtitle in step with a chat user's presence data by listening on that user's
 * state node.
 */
package nl.brileto.designtest.activities

import com.google.firebase.database.FirebaseDatabase
import nl.brileto.designtest.MenuController
import nl.brileto.designtest.chat.models.UserCache.ChatUser
import nl.brileto.designtest.chat.utilites.ListnerKiller

class ChatUserOnlineSubscriber(private val database: FirebaseDatabase, private val menuController: MenuController, private val listnerKiller: ListnerKiller) : (ChatUser) -> Unit
{
    override fun invoke(chat_user: ChatUser)
    {
        // The path is users/<id>/state, so each chat user gets their own presence node.
        val state = database.getReference("users").child(chat_user.id).child("state")
        // addValueEventListener returns the listener it was given, so listnerKiller receives both
        // the reference and that listener as a pair.
        listnerKiller.addListener(state, state.addValueEventListener(OnlineStatusListener(menuController)))
    }
}
