package nl.brileto.designtest

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import nl.brileto.designtest.server.StandInServer
import nl.brileto.designtest.structure.Link
import org.robolectric.Robolectric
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

/** The texts of the TextViews in this view; with [shown], only of those not hidden. */
fun View.texts(shown: Boolean = false): List<String> = when {
    shown && visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts(shown) }
    else -> emptyList()
}

/** Logs in as demo/demo on the login screen and starts the MainActivity it opens. */
fun loggedInMain(): MainActivity {
    Backend.server
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.username).setText("demo")
    login.findViewById<EditText>(R.id.password).setText("demo")
    login.findViewById<View>(R.id.loginButton).performClick()
    var next: Intent? = null
    waitUntil { shadowOf(login).nextStartedActivity?.also { next = it } != null }
    return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
}

/** Opens the page at [path] as a tapped intern-link does and returns its fragment once the page is shown. */
fun MainActivity.openPage(path: String): PageFragment {
    waitUntil { bigFragmentManager.getCurrentActive()?.getPage() != null }
    bigFragmentManager.getCurrentActive()!!.widgetRequestsNavigationToLinkWithoutWidget(Link.applyString("intern-link:$path"), true)
    waitUntil { bigFragmentManager.getCurrentActive()?.getPage()?.url == path }
    shadowOf(Looper.getMainLooper()).idle()
    return bigFragmentManager.getCurrentActive()!!
}
