// Stand-in for Anko (org.jetbrains.anko), not served: only the members this app calls.
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val executor = Executors.newCachedThreadPool()

private fun onMainThread(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post(f)
}

/**
 * The context is empty here, whereas Anko's AnkoAsyncContext keeps a weak reference to the
 * receiver for uiThread.
 */
class AnkoAsyncContext<T>

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext<T>()
    return executor.submit<Unit> { context.task() }
}

fun Context.runOnUiThread(f: Context.() -> Unit) = onMainThread { f() }

/**
 * In this stub, reading gives the ColorDrawable color or 0, while Anko's getter for this property
 * throws.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

@JvmName("setBackgroundColorOf")
fun View.setBackgroundColor(color: Int) = setBackgroundColor(color)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.hintTextColor: Int
    get() = currentHintTextColor
    set(value) = setHintTextColor(value)

var TextView.lines: Int
    get() = maxLines
    set(value) = setLines(value)

var TextView.singleLine: Boolean
    get() = isSingleLine
    set(value) = setSingleLine(value)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(value) = setMargin(value)

@JvmName("setMarginOf")
fun ViewGroup.MarginLayoutParams.setMargin(value: Int) = setMargins(value, value, value, value)
