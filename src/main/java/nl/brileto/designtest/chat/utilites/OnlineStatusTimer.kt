/*
 * A self-rescheduling Runnable on a main-thread Handler drives the ticks. Both start and stop
 * clear any pending tick first. setState writes only when ChatBuilder reports a Firebase
 * connection.
 */
package nl.brileto.designtest.chat.utilites

import android.os.Handler
import android.os.Looper
import java.util.Date
import nl.brileto.designtest.utilities.events.CheckIfAppIsOnlineBroadcast
import org.greenrobot.eventbus.EventBus

/** While started, marks the chat user online (`users/<uid>/state`) every 30 s when a screen in front answers; [stop] marks them offline. */
class OnlineStatusTimer {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            EventBus.getDefault().post(CheckIfAppIsOnlineBroadcast { setState(true) })
            handler.postDelayed(this, 30000)
        }
    }

    fun start() {
        // Removing the pending tick first means calling start twice still leaves only one tick
        // chain running.
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun stop() {
        handler.removeCallbacks(tick)
        setState(false)
    }

    private fun setState(online: Boolean) {
        if (!ChatBuilder.hasAFirebaseConnection()) return
        // The timestamp is stored in seconds, not milliseconds; for example, 12345678 ms becomes
        // 12345.
        ChatBuilder.getDatabase { result ->
            result.success { (database, user) ->
                database.getReference("users").child(user.uid).child("state")
                        .setValue(mapOf("online" to online, "timestamp" to Date().time / 1000))
            }
        }
    }
}
