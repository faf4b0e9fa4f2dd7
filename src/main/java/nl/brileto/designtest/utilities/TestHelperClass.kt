/*
 * Runs a visual test pass: a fetched page is split into one single-group page per group, each is
 * applied to a fragment in turn, and the result is saved as a JPEG. openTestLoop parses the pages
 * and showPageRunnable applies one of them by index. doShot then captures it after a delay, and
 * its callback posts the runnable for the next index, all on one shared Handler.
 */
package nl.brileto.designtest.utilities

import android.graphics.Bitmap
import android.os.Environment
import android.os.Handler
import android.text.format.DateFormat
import android.view.View
import com.letsgetdigital.app2657.R
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.FormData
import org.json.JSONArray
import org.json.JSONObject

object TestHelperClass {

    fun openTestLoop(dep: ActionHandler.DepInjection) {
        val link = dep.link
        val page_fragment = dep.page_fragment

        // Every later step is posted to this Handler, so all of them run on the looper of the
        // thread that calls openTestLoop.
        val h = Handler()

        RestClient.defaultConnection.get(link, FormData(), callback = object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                // one page per group
                val pages = response.getJSONObject("page").getJSONObjectArray("groups")
                        .map {
                            // the structure without the groups, but then only this one group. One per group
                            val json = response.getJSONObject("page")
                            json.put("groups", JSONArray().apply { put(it) })

                            // parse it
                            try {
                                // A page that fails to parse becomes null and stays in the list,
                                // keeping indexes aligned; the loop later skips it.
                                Page(json, page_fragment.getPage() as Node)

                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }

                // so then, start looping which group drawing!
                try {
                    h.postDelayed(showPageRunnable(page_fragment, h, 0, pages), 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun fail(error: Exception) {
                AlmaLog.d("Fail")
            }
        })


    }

    /**
     * Waits 1000 ms for the applied page to draw, captures the fragment's root view if it exists,
     * then runs andThen either way so the chain goes on.
     */
    private fun doShot(h: Handler, page_fragment: PageFragment, name: String, andThen: () -> Unit) {
        h.postDelayed({
            AlmaLog.d("TESTING Taking screenshot ${name} ")
            val root_view = page_fragment.view
            root_view?.let {
                TestHelperClass.takeScreenshot(it, "widget_$name")
            }

            andThen()
        }, 1000)

    }

    /**
     * Builds the step for one index, and that step schedules the next index itself. When
     * mCurrentPageNr reaches pages.size, the lookup throws, the catch prints it and nothing
     * further is posted, which ends the chain.
     */
    internal fun showPageRunnable(page_fragment: PageFragment, h: Handler, mCurrentPageNr: Int, pages: List<Page?>): Runnable {
        return Runnable {
            try {
                // need an existing page and an existing root view
                val page = pages[mCurrentPageNr]
                val root_view = page_fragment.view
                if (page != null && root_view != null) {
                    AlmaLog.d("TESTING Applying $mCurrentPageNr ")

                    // hide the background of the page, and the darker overlay
                    root_view.findByIdAndType<View>(R.id.backgroundView).visibility = View.GONE
                    // Both layers are hidden so the screenshot shows only the page's widgets.
                    root_view.findByIdAndType<View>(R.id.darken_layer).visibility = View.GONE


                    // log what widgets are in this page
                    val widget = page.groups.flatMap { it.widgets }.map { it.widgetType }
                    AlmaLog.d("TESTING widgets: ${widget.joinToString(",")}")

                    // apply this page
                    page_fragment.applyPage(page)
                    root_view.invalidate()

                    // after loading, with some timing, take a screenshot and wait for more
                    doShot(h, page_fragment, page.groups.first().widgets.first().widgetType) {
                        h.postDelayed(showPageRunnable(page_fragment, h, mCurrentPageNr + 1, pages), 200)
                    }
                } else {
                    // the page could not be parsed or there is no view: skip to the next one
                    AlmaLog.d("TESTING Unknown thing on $mCurrentPageNr ")
                    h.postDelayed(showPageRunnable(page_fragment, h, mCurrentPageNr + 1, pages), 1000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Saves the view as a quality-100 JPEG at tests/<filename>.jpg under external storage,
     * replacing any file of that name; any Throwable is printed and swallowed.
     */
    fun takeScreenshot(v1: View, filename: String) {
        val now = Date()
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)

        try {
            val mPath = ("${Environment.getExternalStorageDirectory()}/tests/")
            val imagePath = "$mPath$filename.jpg"

            val dir = File(mPath)
            dir.mkdirs()

            // The drawing cache is enabled just long enough to read the rendered bitmap from it.
            v1.isDrawingCacheEnabled = true

            val bitmap = Bitmap.createBitmap(v1.drawingCache)
            v1.isDrawingCacheEnabled = false
            val imageFile = File(imagePath)

            val fos = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Throwable) {
            // and print an error message:
            e.printStackTrace()
        }

    }

}
