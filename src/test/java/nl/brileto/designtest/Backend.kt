package nl.brileto.designtest

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlin.concurrent.thread
import nl.brileto.designtest.server.StandInServer
import nl.brileto.designtest.structure.Link
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** The stand-in backend at R.string.server_url, one for the whole test run. */
object Backend {
    val server by lazy { StandInServer(8080, File("stubs/server/content")).start() }
}

/** Runs [block] with the app's server_url at a server of the test's own, which answers each request with [handler]; [block] gets its url. */
fun <T> withOwnServer(handler: (HttpExchange) -> Unit, block: (url: String) -> T): T {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/", handler)
        start()
    }
    val url = RestClient.baseUrl
    val own = "http://127.0.0.1:${server.address.port}/"
    try {
        RestClient.baseUrl = own
        return block(own)
    } finally {
        RestClient.baseUrl = url
        server.stop(0)
    }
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

/** Puts the device on Wi-Fi or off: the app tells that it is online by the type name, which Robolectric's networks lack. */
fun online(context: Context, on: Boolean) {
    val wifi = if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
    else ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
    shadowOf(context.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
}

/** The texts of the TextViews in this view; with [shown], only of those not hidden. */
fun View.texts(shown: Boolean = false): List<String> = when {
    shown && visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts(shown) }
    else -> emptyList()
}

/** Logs in as demo/demo on the login screen and starts the MainActivity it opens, on the home page (on a screen tall enough for it); [extras] go into that intent. */
fun loggedInMain(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
    Backend.server
    if (RuntimeEnvironment.getApplication().resources.configuration.screenHeightDp < 1000) RuntimeEnvironment.setQualifiers("+h1000dp")
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.username).setText("demo")
    login.findViewById<EditText>(R.id.password).setText("demo")
    login.findViewById<View>(R.id.loginButton).performClick()
    var next: Intent? = null
    waitUntil { shadowOf(login).nextStartedActivity?.also { next = it } != null }
    val main = Robolectric.buildActivity(MainActivity::class.java, next!!.apply(extras)).setup()
    waitUntil { "Hallo Demo Gebruiker!" in main.get().window.decorView.texts() }
    return main
}

/** The main screen logged in as loggedInMain's, with [link] opened over the home page as a pushed link opens it. */
fun loggedInMain(link: String): MainActivity = loggedInMain { putExtra("open_link", link) }.get().also { main ->
    waitUntil { main.topPage().getPage()?.url == link.substringAfter(':') }
}

/** The page on top of the stack. */
fun MainActivity.topPage(): PageFragment = bigFragmentManager.getCurrentActive()!!

/** The view of the page on top of the stack, and its texts. */
fun MainActivity.top(): View {
    waitUntil { bigFragmentManager.getCurrentActive()?.view != null }
    return bigFragmentManager.getCurrentActive()!!.requireView()
}
fun MainActivity.page(): List<String> = bigFragmentManager.getCurrentActive()?.view?.texts().orEmpty()

/** The EditTexts in this view. */
fun View.editTexts(): List<EditText> = when (this) {
    is EditText -> listOf(this)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
    else -> emptyList()
}

/** The view that shows [text]. */
fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }

/** Clicks [text] as a finger would: the innermost clickable view around it. */
fun View.click(text: String) {
    generateSequence(find(text) ?: error("no \"$text\" in ${texts()}")) { it.parent as? View }.first { it.isClickable }.performClick()
}

/** Opens the page at [path] as a tapped intern-link does and returns its fragment once the page is shown. */
fun MainActivity.openPage(path: String): PageFragment {
    waitUntil { bigFragmentManager.getCurrentActive()?.getPage() != null }
    bigFragmentManager.getCurrentActive()!!.widgetRequestsNavigationToLinkWithoutWidget(Link.applyString("intern-link:$path"), true)
    waitUntil { bigFragmentManager.getCurrentActive()?.getPage()?.url == path }
    shadowOf(Looper.getMainLooper()).idle()
    return bigFragmentManager.getCurrentActive()!!
}

/** Runs the last work the app enqueued under [tag] as WorkManager would (it starts none under Robolectric): its Worker with the enqueued input. */
fun runWork(tag: String): ListenableWorker.Result {
    val app = RuntimeEnvironment.getApplication()
    val wm = WorkManagerImpl.getInstance(app)
    lateinit var info: WorkInfo
    waitUntil { wm.getWorkInfosByTag(tag).get().lastOrNull { it.state == WorkInfo.State.ENQUEUED }?.also { info = it } != null }
    lateinit var spec: WorkSpec
    thread { spec = wm.workDatabase.workSpecDao().getWorkSpec(info.id.toString()) }.join()
    val params = WorkerParameters(info.id, spec.input, info.tags, WorkerParameters.RuntimeExtras(), 0, wm.configuration.executor,
            wm.workTaskExecutor, wm.configuration.workerFactory, WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
    val result = wm.configuration.workerFactory.createWorkerWithDefaultFallback(app, spec.workerClassName, params)!!.startWork()
    waitUntil { result.isDone }
    return result.get()
}
