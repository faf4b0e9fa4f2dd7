/*
 * Extension functions on Context that read device state through system services (connectivity,
 * display size, SIM country, installed packages), convert between dp, sp and pixels using the
 * display metrics, and show the soft keyboard or inflate layouts. Each function looks up what it
 * needs on every call and keeps no state, so they can be called in any order.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.util.Locale
import nl.brileto.designtest.utilities.AlmaLog

/**
 * Walks every network the ConnectivityManager reports and raises a flag for each connected WIFI or
 * MOBILE entry; other network types never set connected to true.
 */
fun Context.getInternetStatus(): InternetStatus {
    val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    var isWifi = false
    var isMobile = false

    cm.allNetworkInfo.forEach { info ->
        if ("WIFI".equals(info.typeName, ignoreCase = true) && info.isConnected) isWifi = true
        if ("MOBILE".equals(info.typeName, ignoreCase = true) && info.isConnected) isMobile = true
    }

    val connected = isWifi || isMobile
    return InternetStatus(connected, isWifi, isMobile)
}

fun Context.getKeyboardFocus(yourEditText: EditText)
{
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT)
}

fun Context.getDisplaySize(): Point {
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    return Point().also { display.getSize(it) }
}

fun Context.getCountryCode(): String {

    val telephoneService = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val simCountryIso = telephoneService.simCountryIso
    // The ISO code is upper-cased before the blank check, so "nl" becomes "NL"; the locale
    // fallback can itself be empty if the default locale has no country.
    return simCountryIso.uppercase(Locale.getDefault()).let { s ->
        if (s.isBlank()) {
            // no country code on the SIM card, fall back to the locale
            AlmaLog.e(Exception("Country code cannot be found from the SIM card, instead use locale"))
            Locale.getDefault().country.uppercase(Locale.getDefault())
        } else {
            s
        }
    }
}

fun Context.getPixelMutli() : Float {
    // Gives the density as dots per inch, e.g. density 2.0 yields 320.
    return 160.0f * this.resources.displayMetrics.density
}

fun Context.convertDpToPixel(sizeInDp: Float): Int {
    // densityDpi / 160 is the dp scale factor, e.g. 10 dp at 480 dpi is 10 * 3 = 30 px; toInt
    // truncates rather than rounds.
    return (sizeInDp * (this.resources.displayMetrics.densityDpi / 160f)).toInt()
}

fun Int.convertDpToPixel(context: Context) = context.convertDpToPixel(toFloat())

fun Context.convertPixelToDp(px: Float): Int {
    // Inverse of convertDpToPixel with the same truncation, e.g. 25 px at 320 dpi gives 12, not
    // 12.5.
    return (px / (this.resources.displayMetrics.densityDpi / 160f)).toInt()
}

fun Context.convertSptoPixels(sp: Float): Float {
    // The sp unit applies the user's font scale on top of density.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, this.resources.displayMetrics)
}

fun Context.inflate(resource: Int, viewgroup: ViewGroup? = null): View {
    val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // attachToRoot is false, so the parent only supplies layout params and the returned View is
    // not added to it.
    return inflater.inflate(resource, viewgroup, false)

}

fun Context.getInputMethodManager() : InputMethodManager {
    return this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

@Suppress("DEPRECATION")
fun Context.isAppInstalled(packageName: String): Boolean {

    // A NameNotFoundException is the only outcome treated as not installed.
    return try {
        this.packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

fun Context.pixToDp(pixels: Float): Int {
    // COMPLEX_UNIT_DIP multiplies the value by density, e.g. 10 at density 2.0 returns 20, then
    // truncates to Int.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        pixels, resources.displayMetrics
    ).toInt()
}
