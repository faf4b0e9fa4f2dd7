package nl.brileto.designtest.support

import android.app.ActivityManager
import com.facebook.common.internal.Supplier
import com.facebook.imagepipeline.cache.MemoryCacheParams

/**
 * Fresco's bitmap memory cache: a quarter of the app's memory class, with few entries
 * (bitmaps live on the Java heap since Lollipop).
 */
class LollipopBitmapMemoryCacheParamsSupplier(private val activityManager: ActivityManager) : Supplier<MemoryCacheParams> {
    override fun get(): MemoryCacheParams = MemoryCacheParams(maxCacheSize(), 56, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)

    private fun maxCacheSize(): Int {
        val maxMemory = activityManager.memoryClass * MB
        return when {
            maxMemory < 32 * MB -> 4 * MB
            maxMemory < 64 * MB -> 6 * MB
            else -> maxMemory / 4
        }
    }

    companion object {
        private const val MB = 1024 * 1024
    }
}
