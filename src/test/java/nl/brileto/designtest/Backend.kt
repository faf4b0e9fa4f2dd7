package nl.brileto.designtest

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import nl.brileto.designtest.server.StandInServer
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The stand-in backend at R.string.server_url, one for the whole test run. */
object Backend {
    val server by lazy { StandInServer(8080, File("stubs/server/content")).start() }
}

/** Runs the main looper until [condition] holds: answers arrive from Volley's threads. */
fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
