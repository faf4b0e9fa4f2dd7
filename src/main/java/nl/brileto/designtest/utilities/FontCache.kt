package nl.brileto.designtest.utilities

import android.content.Context
import android.graphics.Typeface

/** The typefaces loaded from the assets, kept until the caches are cleared. */
object FontCache {
    private val cache = HashMap<String, Typeface>()

    @Synchronized
    fun get(context: Context, fontFile: String): Typeface =
            cache.getOrPut(fontFile) { Typeface.createFromAsset(context.assets, fontFile) }

    @Synchronized
    fun clearAll() {
        cache.clear()
    }
}
