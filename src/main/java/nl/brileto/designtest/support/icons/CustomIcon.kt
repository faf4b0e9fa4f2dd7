/*
 * Turns icon names of the form "cu-<link>" into bitmaps by downloading an SVG and rendering it,
 * keeping each result in a map keyed by the link without its prefix. getBitmap checks the map
 * first and, only on a miss, calls getIconFromServer, which waits on DownloadSVGTask before
 * storing the bitmap. Failed downloads are not stored, so a later call tries again.
 */
package nl.brileto.designtest.support.icons

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import com.caverock.androidsvg.SVG
import java.io.DataInputStream
import java.net.URL
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.utilities.AlmaLog

object CustomIcon {
    /**
     * Nothing in this object removes entries, so the map only grows.
     */
    val cache = LinkedHashMap<String, Bitmap>()

    fun getBitmap(name: String): Bitmap? {
        // A name shorter than three characters makes substring throw, and any other prefix throws
        // the Exception below.
        val prefix = name.substring(0, 3)
        if (prefix == "cu-") {
            val link = name.substring(3)

            if (cache.get(link) != null) {
                return cache.get(link)
            } else {
                if (getIconFromServer(link)) {
                    return cache.get(link)
                }
            }
        } else {
            throw Exception("This is not a custom icon link")
        }
        return null
    }

    private fun getIconFromServer(link: String): Boolean {
        val baseUrl = RestClient.baseUrl
        var url : URL
        // Absolute links are used as they are; any other link is appended to RestClient.baseUrl,
        // followed by "?" and the default arguments as a query string.
        if (link.startsWith("http")){
            url = URL(link)
        }else{
            url = URL(baseUrl + link + "?"+ RestClient.queryStringFromHashmap(RestClient.defaultArguments()))
        }
        // get() waits for the background task, so the caller is blocked until the SVG is
        // downloaded and rendered or fails.
        val bitmap = DownloadSVGTask(url).execute().get()
        if (bitmap != null) {
            cache.put(link, bitmap)
            return true
        }
        return false
    }

    open class DownloadSVGTask(val mUrl: URL) : AsyncTask<Void, Void, Bitmap?>() {
        override fun doInBackground(vararg params: Void): Bitmap? {
            try {
                val svg: SVG = SVG.getFromInputStream(DataInputStream(mUrl.openStream()))
                val bitmap = Bitmap.createBitmap(svg.documentWidth.toInt(), svg.documentHeight.toInt(), Bitmap.Config.ARGB_8888)
                val bmcanvas = Canvas(bitmap)
                svg.renderToCanvas(bmcanvas)
                return bitmap
            } catch (e: Exception) {
                AlmaLog.e(e)
                return null
            }

        }
    }
}
