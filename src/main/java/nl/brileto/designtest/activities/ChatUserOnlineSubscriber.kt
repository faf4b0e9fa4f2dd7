package nl.brileto.designtest.activities

import com.google.firebase.database.FirebaseDatabase
import nl.brileto.designtest.MenuController
import nl.brileto.designtest.chat.models.UserCache.ChatUser

class ChatUserOnlineSubscriber(private val database: FirebaseDatabase, private val menuController: MenuController) : (ChatUser) -> Unit
{
    override fun invoke(chat_user: ChatUser)
    {
        database.getReference("users").child(chat_user.id).child("state").addValueEventListener(OnlineStatusListener(menuController))
    }
}
