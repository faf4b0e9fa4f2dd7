/*
 * Handles the result of looking up the other chat participant: a found user is passed to
 * ChatUserOnlineSubscriber to follow their presence, and a failure goes to
 * UpdateTitleFailureHandler, which blanks the subtitle.
 */
package nl.brileto.designtest.activities

import com.google.firebase.database.FirebaseDatabase
import nl.brileto.designtest.MenuController
import nl.brileto.designtest.chat.models.UserCache.ChatUser
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.utilities.Try

class ChatScreenActivityOtherUserStatusClosure(private val database: FirebaseDatabase, private val menuController: MenuController, private val listnerKiller: ListnerKiller) : (Try<ChatUser>) -> Unit
{
    override fun invoke(result: Try<ChatUser>)
    {
        // Both handlers write into the same MenuController, so whichever branch runs changes the
        // same menu state.
        result.success(ChatUserOnlineSubscriber(database, menuController, listnerKiller))
              .fail(UpdateTitleFailureHandler(menuController))
    }
}
