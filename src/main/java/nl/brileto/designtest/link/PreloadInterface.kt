package nl.brileto.designtest.link

import android.content.Context

/** A link that prepares itself in the background when it is queued for preloading. */
interface PreloadInterface {
    fun runAsync(context: Context)
}
