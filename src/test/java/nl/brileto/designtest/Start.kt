package nl.brileto.designtest

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app, not a test: the stand-in backend at server_url, then the launcher activity as a device starts it,
 * followed to the screen it opens, whose texts are printed and whose picture is written to target/start.png.
 * `mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        // The same intent a launcher sends.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity
        do {
            @Suppress("UNCHECKED_CAST")
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } // the server's answers
            // Follows each started activity until one starts no other; that one is the screen
            // shown.
            intent = shadowOf(screen).nextStartedActivity ?: break
        } while (true)
        val view = screen.window.decorView
        println("${screen.javaClass.simpleName}:\n" + view.texts(shown = true).filter { it.isNotBlank() }.joinToString("\n"))
        // createBitmap throws on a width or height of 0, so the view must have been laid out.
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        // PNG is lossless; the quality of 100 has no effect.
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
