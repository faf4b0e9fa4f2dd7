/*
 * Turns a user's presence snapshot into the menu subtitle, which becomes "Online", a time text
 * from Utilities.getHours, "??", or an empty string when the node does not exist.
 */
package nl.brileto.designtest.activities

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.util.Date
import nl.brileto.designtest.MenuController
import nl.brileto.designtest.chat.utilites.Utilities
import nl.brileto.designtest.utilities.AlmaLog

class OnlineStatusListener(private val menuController: MenuController) : ValueEventListener {

    override fun onCancelled(error: DatabaseError)
    {
        AlmaLog.e(error.toException()) // TODO Proper error handling
    }

    override fun onDataChange(snapshot: DataSnapshot)
    {
        val time_status = if (snapshot.exists())
        {
            val isOnline = snapshot.child("online").getValue(Boolean::class.java)
            // Stored in seconds, converted to milliseconds
            val timeStamp = snapshot.child("timestamp").getValue(Long::class.java)?.times(1000)
            // A missing timestamp counts as 0, which makes the difference huge, so a user with no
            // timestamp can never count as online.
            val timeDiff = Date().time - (timeStamp ?: 0)

            when
            {
                // Online needs the flag true and a timestamp less than 70 seconds old. For
                // example, 1000 s becomes 1,000,000 ms, and with now at 1,050,000 ms the
                // difference is 50,000, so the user counts as online.
                isOnline == true && timeDiff < 70000 -> "Online"
                // An offline or stale user with a timestamp shows that time, and a user with no
                // timestamp shows "??".
                timeStamp != null                    -> Utilities.getHours(timeStamp)
                else                                 -> "??"
            }
        }
        else ""

        // Only the subtitle changes; the title set elsewhere is kept by copy.
        menuController.update(menuController.current.copy(subTitle = time_status))
    }
}
