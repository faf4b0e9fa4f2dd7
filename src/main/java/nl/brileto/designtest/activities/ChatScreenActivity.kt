/*
 * Shows one chat conversation. It picks a personal or group thread from the launching intent, and
 * once ChatBuilder supplies the database it wires up the title, the message list and the send
 * button. Firebase listeners are registered through listnerKiller and released in onDestroy.
 * EventBus registration and the online-status timer follow onResume and onPause. Sending an image
 * goes from the picker through onActivityResult to uploadImage, which stores the file and hands
 * its download URL to a send-photo closure.
 */
package nl.brileto.designtest.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.esafirm.imagepicker.features.ImagePicker
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import java.util.Date
import java.util.UUID
import nl.brileto.designtest.MenuController
import nl.brileto.designtest.R
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatThread
import nl.brileto.designtest.chat.models.ChatThreadGroup
import nl.brileto.designtest.chat.models.ChatThreadPersonal
import nl.brileto.designtest.chat.utilites.ChatAdapter
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.chat.utilites.OnlineStatusTimer
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getParentNode
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Try
import nl.brileto.designtest.utilities.events.CheckIfAppIsOnlineBroadcast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatScreenActivity : AppCompatActivity() {

    private val listnerKiller = ListnerKiller()

    /**
     * Built lazily on first access, which happens inside the database callback. "fromId" is
     * required and the !! throws if it is missing. "chatId" wins over "groupId" when both are
     * present, so chatId="u2" with groupId="g1" gives a personal thread, and having neither
     * throws.
     */
    val chatThread: ChatThread by lazy {
        val currentUserId = intent.getStringExtra("fromId")!!
        val toId = intent.getStringExtra("chatId")
        val groupId = intent.getStringExtra("groupId")
        when {
            toId != null -> ChatThreadPersonal(toId = toId, userId = currentUserId)
            groupId != null -> ChatThreadGroup(groupId = groupId, userId = currentUserId)
            else -> throw  Exception("could not infer the group")
        }
    }

    /**
     * Started in onResume and stopped in onPause, so it only runs while the screen is in the
     * foreground.
     */
    private val timer = OnlineStatusTimer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_single_chat)

        val chatlistView = findViewById<RecyclerView>(R.id.reyclerview_message_list)

        findViewById<ImageHolder>(R.id.image_upload)
                .setIcon("md_image",38, AppColor("#333333"))
        findViewById<ImageHolder>(R.id.image_upload)
                .setOnClickListener { chooseImage() }

        // The bar shows "Loading" until updateTitle's closure sets the real title; the back
        // callback just finishes the activity.
        val menuController = MenuController(findViewById(R.id.menu), this)
        menuController.update(menuController.current.copy(
                title = "Loading",
                backCallback = AlmanCallback {
                    finish()
                }))

        // Theme colours come from the parent node only when the extras carry one; otherwise the
        // defaults set just above stay.
        val node = intent.extras?.getParentNode()
        if (node != null) {
            val vc = menuController.current
            menuController.update(vc.copy(
                    backgroundColor = node.colorWithName(Node.Colors.BackgroundColor),
                    topBarColor = node.colorWithName(Node.Colors.BrandBackgroundColor),
                    contrastColor = node.colorWithName(Node.Colors.ContrastColor),
                    textColor = node.headerTextColor()
            ))

        }


        // All thread-dependent setup waits for the database. On failure the error is only logged,
        // so the title stays "Loading" and the list stays empty.
        ChatBuilder.getDatabase {
            it.success { (database, _) ->
                updateTitle(database, chatThread, menuController)
                setRecyclerView(database, chatThread, chatlistView)

                setSendButton(chatThread, database)
            }.fail {
                AlmaLog.e(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with unregister in onPause, so broadcasts reach this screen only while it is
        // resumed and registration never happens twice.
        EventBus.getDefault().register(this)
        timer.start()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        timer.stop()
    }

    /**
     * Attaches the adapter and a bottom-anchored layout, then feeds every message snapshot from
     * the thread into the adapter.
     */
    fun setRecyclerView(database: FirebaseDatabase, thread: ChatThread, chatlistView: RecyclerView) {
        val context = this

        val chatListAdapter = ChatAdapter(context, database, thread)
        chatlistView.adapter = chatListAdapter


        val lm = LinearLayoutManager(context)
        // With reverseLayout, position 0 is drawn at the bottom of the list.
        lm.reverseLayout = true
        chatlistView.layoutManager = lm


        // Passing listnerKiller lets onDestroy detach this message listener.
        thread.getAllMessages(database, listnerKiller) {
            if (it is Try.Success) {
                // Reversing puts the last item first: [a, b, c] becomes [c, b, a], so c sits at
                // position 0, at the bottom.
                val list = it.value.reversed()
                chatListAdapter.updateList(list)
                // Position 0 is the bottom row because the layout is reversed.
                lm.smoothScrollToPosition(chatlistView, RecyclerView.State(), 0)
            } else {
                Toast.makeText(this, "Conversations fail", Toast.LENGTH_LONG).show()
            }
        }


    }

    /**
     * The message is built from trimmed text, and whitespace-only input sends nothing.
     */
    fun setSendButton(thread: ChatThread, database: FirebaseDatabase) {
        val context = this

        findViewById<Button>(R.id.button_chatbox_send).setOnClickListener {
            val textBody = findViewById<EditText>(R.id.edittext_chatbox).text.toString().trim()
            if (!textBody.isBlank()) {
                val newMessage = ChatMessage(
                        content = textBody,
                        timestamp = Date().time,
                        fromID = thread.fromId,
                        isRead = false,
                        type = "text"
                )
                // The box is cleared before the commit finishes; the failure branch puts the text
                // back.
                findViewById<EditText>(R.id.edittext_chatbox).setText("")


                thread.commitNewMessage(database, newMessage) {
                    it.success {

                    }.fail {
                        // restore the unsent text so the user can retry
                        findViewById<EditText>(R.id.edittext_chatbox).setText(textBody)
                        Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                    }

                }
            }
        }

    }


    /**
     * For personal threads it also tracks the other user, through a closure that registers its
     * listeners with listnerKiller.
     */
    fun updateTitle(database: FirebaseDatabase, thread: ChatThread, menuController: MenuController) {
        thread.getTitle(database, ChatScreenActivityUpdateTitleClosure(menuController))
        if (thread is ChatThreadPersonal) {
            thread.getOtherUser(database, ChatScreenActivityOtherUserStatusClosure(database, menuController, listnerKiller))
        }
    }

    /**
     * Delivered on the main thread. Invoking the callback the event carries tells the sender that
     * a resumed screen received it; while paused, this subscriber is unregistered and never calls
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun broadcastOnlineCheck(checkIfAppIsOnlineBroadcast: CheckIfAppIsOnlineBroadcast) {
        AlmaLog.d(" APP IS ONLINE $checkIfAppIsOnlineBroadcast")
        checkIfAppIsOnlineBroadcast.callback()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches every listener registered through listnerKiller so Firebase stops calling into
        // a destroyed activity.
        listnerKiller.onDestroy()
    }


    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private val PICK_IMAGE_REQUEST = 71


    private fun chooseImage() {
        ImagePicker.create(this@ChatScreenActivity)
                .single() // single mode
                .folderMode(true) // folder mode
                .limit(1) // max images can be selected
                .start(PICK_IMAGE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that returns data is handled; cancelled picks and other requests
        // are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val images = ImagePicker.getImages(data)
            // With single mode only one image can come back; first() throws if the list is empty.
            val imagePath = images.first().path
            // Get the Uri of the picked file
            val file_uri = Uri.fromFile(File(imagePath))
            uploadImage(file_uri)

        }
    }


    /**
     * Uploading the image to firebase
     */
    private fun uploadImage(filePath: Uri) {
        // The dialog cannot be dismissed by the user; it closes only when the upload fails or the
        // download URL request completes.
        val progressDialog = ProgressDialog(this@ChatScreenActivity)
        progressDialog.setTitle("Uploading...")
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()


        val storage = ChatBuilder.getStorage()

        val storageReference = storage.getReference()
        // A random UUID name under "images/" keeps separate uploads from overwriting each other.
        val fileReference = storageReference.child("images/" + UUID.randomUUID().toString())

        fileReference.putFile(filePath)
                .addOnSuccessListener {

                    // The stored file needs its download URL before a message can reference it, so
                    // the dialog stays open until this request finishes.
                    fileReference.downloadUrl.addOnCompleteListener {
                        progressDialog.dismiss()
                        if (it.isSuccessful) {
                            val downUri = it.result!!
                            // Fetches the database again and passes the URL, the activity, the
                            // local file and the storage reference on to the photo-sending
                            // closure.
                            ChatBuilder.getDatabase(ChatScreenActivitySendPhotoClosure(downUri, this, filePath, fileReference))


                        } else {
                            AlmaLog.e(it.exception)
                        }
                    }

                }
                .addOnFailureListener { e ->
                    progressDialog.dismiss()
                    AlmaLog.e(e)
                }.addOnProgressListener { taskSnapshot ->
                    //calculating progress percentage
                    val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                    //displaying percentage in progress dialog
                    progressDialog.setMessage("Uploaded " + progress.toInt() + "%")
                }
    }


    /**
     * Reads an image's width and height without loading its pixels. Any exception is logged and
     * null is returned.
     */
    fun getSizes(filePath: Uri): Pair<Int, Int>? {
        try {
            val cursor = contentResolver.query(filePath, null, null, null, null)
            val path: String
            // A null cursor means the resolver can't query this URI, so the URI's own path is used
            // as the file path.
            if (cursor == null) {
                path = filePath.path ?: throw Exception("Not nullable")
            } else {
                cursor.moveToFirst()
                // Reads the file path from the media DATA column of the first row.
                val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                path = cursor.getString(idx)
                cursor.close()
            }

            val bounds = BitmapFactory.Options()
            // With this flag, decodeFile allocates no bitmap and only fills outWidth and
            // outHeight, which stay -1 if the file can't be decoded.
            bounds.inJustDecodeBounds = true
            AlmaLog.d("Image uri ${filePath} ")
            BitmapFactory.decodeFile(path, bounds)


            return Pair(bounds.outWidth, bounds.outHeight)
        } catch (e: Exception) {
            AlmaLog.e(e)
            return null
        }
    }
}
