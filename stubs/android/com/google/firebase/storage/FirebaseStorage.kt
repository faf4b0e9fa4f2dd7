// Stand-in for Firebase Storage (not served): keeps uploaded bytes in the app's files dir and hands back file URIs.
package com.google.firebase.storage

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor(private val context: Context, private val dir: File) {
    fun getReference() = StorageReference(context, dir)

    companion object {
        @JvmStatic
        fun getInstance(app: FirebaseApp) = FirebaseStorage(app.applicationContext, File(app.applicationContext.filesDir, "firebase-storage/" + app.name))
    }
}

class StorageReference internal constructor(private val context: Context, private val file: File) {
    val downloadUrl: Task<Uri>
        get() = if (file.exists()) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(FileNotFoundException("No object at $file"))

    fun child(path: String) = StorageReference(context, File(file, path))

    fun putFile(uri: Uri): UploadTask {
        val source = TaskCompletionSource<UploadTask.TaskSnapshot>()
        // The copy runs on the calling thread before returning, while Firebase Storage uploads in
        // the background.
        try {
            file.parentFile?.mkdirs()
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            source.setResult(UploadTask.TaskSnapshot(file.length(), file.length()))
        } catch (e: Exception) {
            source.setException(e)
        }
        return UploadTask(source.task)
    }

    fun delete(): Task<Void> {
        // This succeeds even with no file there, where Firebase Storage fails with an
        // object-not-found StorageException.
        file.delete()
        return Tasks.forResult(null)
    }
}

class UploadTask internal constructor(private val task: Task<TaskSnapshot>) {
    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)

    fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>) = apply { task.addOnSuccessListener(listener) }
    fun addOnFailureListener(listener: OnFailureListener) = apply { task.addOnFailureListener(listener) }

    // The bytes are copied in one go: progress is reported once, when done
    fun addOnProgressListener(listener: OnProgressListener<in TaskSnapshot>) = apply {
        task.addOnSuccessListener { listener.onProgress(it) }
    }
}

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}
