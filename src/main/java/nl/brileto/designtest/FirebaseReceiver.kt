package nl.brileto.designtest

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.events.CheckIfAppIsOnlineBroadcast
import nl.brileto.designtest.utilities.events.DirectOpenBroadcast
import org.greenrobot.eventbus.EventBus

/**
 * The push service. A push with a link opens that link directly when the app is in front;
 * otherwise it is shown as a notification that opens the app with the link ("open_link") and tab ("open_tab"):
 * LoginActivity logs in again and hands both to MainActivity (a MainActivity started without a log-in passes on only the link).
 */
class FirebaseReceiver : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        storeFcmToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val title = message.notification?.title ?: data["title"] ?: getString(R.string.app_name)
        val body = message.notification?.body ?: data["message"] ?: ""
        val link = data["link"]

        if (link != null && appIsOnline()) {
            EventBus.getDefault().post(DirectOpenBroadcast(Link.applyString(link)))
        } else {
            showNotification(title, body, link, data["tab"]?.saveTransformToInt(0) ?: 0)
        }
    }

    // The screens in front answer the broadcast on the main thread; this runs on a worker thread
    private fun appIsOnline(): Boolean {
        val answered = CountDownLatch(1)
        EventBus.getDefault().post(CheckIfAppIsOnlineBroadcast { answered.countDown() })
        return answered.await(1, TimeUnit.SECONDS)
    }

    private fun showNotification(title: String, body: String, link: String?, tab: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }

        val id = notificationId.incrementAndGet()
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        link?.let { intent.putExtra("open_link", it) }
        intent.putExtra("open_tab", tab)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build()
        NotificationManagerCompat.from(this).notify(id, notification)
    }

    companion object {
        private const val CHANNEL_ID = "default"
        private val notificationId = AtomicInteger(0)

        /**
         * Registers the push token at the (container) server.
         */
        fun storeFcmToken(token: String) {
            val arguments = RestClient.defaultArguments()
            arguments.put("fcm_token", token)
            RestClient.containerGCMRequest(RestClient.containerUrl, arguments) { result ->
                result.fail { AlmaLog.e(it) }
            }
        }

        fun removePushMessages(context: Context) {
            NotificationManagerCompat.from(context).cancelAll()
        }

        /**
         * Without a connection, sends the request upstream through Firebase, which delivers it once online.
         */
        fun fallbackPersistenceRequest(link: Link, method: Int, parameters: FormData) {
            val senderId = FirebaseApp.getInstance().options.gcmSenderId
            val message = RemoteMessage.Builder("$senderId@fcm.googleapis.com")
                    .setMessageId(UUID.randomUUID().toString())
                    .setData(parameters.toMap())
                    .addData("url", link.url)
                    .addData("method", method.toString())
                    .build()
            FirebaseMessaging.getInstance().send(message)
        }
    }
}
