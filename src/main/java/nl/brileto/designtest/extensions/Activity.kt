/*
 * Extension helpers for an Activity: typed view lookup, hiding the soft keyboard, a destroyed
 * check for old API levels, and opening a URL or PDF in another app. The open helpers trim and
 * parse the string into a Uri and build an ACTION_VIEW intent. When they check resolution, they
 * start it through a chooser titled from app_select_program. If nothing resolves, the URL helper
 * shows a toast and logs an error, while the PDF helper retries without the MIME type and then
 * falls back to a web viewer URI.
 */
package nl.brileto.designtest.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog

/**
 * The reified type parameter gives findViewById its return type, so callers name the view type
 * once.
 */
inline fun <reified T : View> Activity.findByIdAndType(id: Int) : T {
    return findViewById(id)
}
/**
 * Hides the keyboard if it is present
 */
fun Activity.hideKeyboard() {
    // Without a focused view there is no window token, so nothing is hidden.
    val view: View? = currentFocus

    if (view != null) {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

}

fun Context.hideKeyboard(currentSelectedView: EditText) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(currentSelectedView.windowToken, 0)
}
fun Activity.isDestroyedBackwardCompat() : Boolean {
    // Only versions above JELLY_BEAN are asked; older ones always report false.
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) return this.isDestroyed
    else return false
}

fun Activity.openUrlExternalWithIntent(url: String) {
    val uri = Uri.parse(url.trim())
    AlmaLog.d("Trying to open page with url $uri")

    val intent = Intent(Intent.ACTION_VIEW, uri)
    // On R and later the intent is started directly, with no resolve check or chooser.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        startActivity(intent)
    } else {
        val chooserTitle = getResources().getString(R.string.app_select_program)
        val chooser = Intent.createChooser(intent, chooserTitle)
        // Resolution is checked on the plain intent, but the chooser is what gets started.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(chooser)
        } else {
            Toast.makeText(this, "Sorry no app is found to handle this action", Toast.LENGTH_SHORT).show()
            AlmaLog.e(Exception("Could not open an app, User has been informed: url: '$uri'"))
        }
    }
}

fun Activity.openPdfExternalWithIntent(url: String) {
    val uri = Uri.parse(url.trim())
    AlmaLog.d("Trying to open page with url $uri and type application/pdf")

    val intent = Intent(Intent.ACTION_VIEW, uri)
    intent.setDataAndType(uri, "application/pdf")

    val chooserTitle = getResources().getString(R.string.app_select_program)
    val chooser = Intent.createChooser(intent, chooserTitle)

    if (intent.resolveActivity(packageManager) != null) {
        startActivity(chooser)
    } else {
        // Second attempt uses the same URL without a MIME type, so apps that handle the link but
        // do not declare PDF support can match.
        val uri = Uri.parse(url.trim())
        AlmaLog.d("Trying to open page with url $uri")

        val intent = Intent(Intent.ACTION_VIEW, uri)

        val chooser = Intent.createChooser(intent, chooserTitle)

        if (intent.resolveActivity(packageManager) != null) {
            startActivity(chooser)
        } else {
            // Try opening in fallback viewer instead
            val fallbackUri = Uri.parse("http://docs.google.com/gview?embedded=true").buildUpon().appendQueryParameter("url", url).build()
            AlmaLog.d("Opening in fallback $fallbackUri")
            // This last intent is started without a resolve check.
            val fallbackIntent = Intent(Intent.ACTION_VIEW).setData(fallbackUri)
            startActivity(fallbackIntent)
        }
    }
}
