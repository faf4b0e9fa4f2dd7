/*
 * Opens link targets outside the app or in an in-app browser: maps, generic URLs, PDFs, custom
 * tabs, mail, WhatsApp and the phone dialer. Each method takes the link and activity from
 * DepInjection and builds an intent or browser view from link.url or link.full_url. When no app
 * can take it, the method falls back to a second route, a toast or an error dialog, then calls
 * handleOnDone(dep). openExternalLink hands failures to openUrlInBrowser, which also calls
 * handleOnDone itself.
 */
package nl.brileto.designtest.actions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import com.thefinestartist.finestwebview.FinestWebView
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import nl.brileto.designtest.ActionHandler.DepInjection
import nl.brileto.designtest.ActionHandler.handleOnDone
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.isDestroyedBackwardCompat
import nl.brileto.designtest.extensions.openPdfExternalWithIntent
import nl.brileto.designtest.extensions.openUrlExternalWithIntent
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

class WebLinks {
    fun openExternalMap(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val address: String
        // link.url is treated as URL-encoded. It is decoded here because appendQueryParameter
        // encodes the value again, so "Dam%201" ends up as q=Dam%201 instead of q=Dam%25201.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            address = URLDecoder.decode(link.url, StandardCharsets.UTF_8.name())
        } else {
            // StandardCharsets needs KitKat, so older devices use the deprecated single-argument
            // decode.
            @Suppress("DEPRECATION")
            address = URLDecoder.decode(link.url)
        }
        val builder = Uri.Builder()
        builder.scheme("http")
            .authority("maps.google.com")
            .appendPath("maps")
            .appendQueryParameter("q", address)
        val uriString = builder.build().toString()

        AlmaLog.d("Maps URI " + uriString)
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse(uriString))
        // The intent is pinned to the Google Maps activity. If that app is missing, startActivity
        // throws ActivityNotFoundException and the same URI goes to the generic URL opener. A
        // toast appears only when that fails too.
        intent.setClassName("com.google.android.apps.maps",
            "com.google.android.maps.MapsActivity")

        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                activity.openUrlExternalWithIntent(uriString)
            } catch (e1: ActivityNotFoundException) {
                Toast.makeText(activity, "Please install a google maps application",
                    Toast.LENGTH_LONG).show()
            }

        }
        handleOnDone(dep)
    }

    fun openExternalLink(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity

        // Every exception, not only ActivityNotFoundException, sends the link to openUrlInBrowser.
        // That method calls handleOnDone(dep) itself, so on this path it runs there and again
        // below.
        try {
            activity.openUrlExternalWithIntent(link.url)
        } catch (e: Exception) {
            AlmaLog.e(e)
            // Open the url in a browser window
            openUrlInBrowser(dep)
        }

        handleOnDone(dep)
    }

    fun openExternalPdfLink(dep: DepInjection) {
        val link = dep.link

        // Nothing is caught here, so any exception thrown by openPdfExternalWithIntent propagates
        // and skips handleOnDone.
        dep.activity.openPdfExternalWithIntent(link.url)

        handleOnDone(dep)
    }

    // Open the url in a browser window
    fun openUrlInBrowser(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity

        // The custom tab is only launched for a live activity. Otherwise the failure is logged
        // with the URL and a toast is shown.
        if (!activity.isDestroyedBackwardCompat()) {
            AlmaLog.d("Opening new internal linklink " + link + " " + link.full_url)
            try {
                val builder = CustomTabsIntent.Builder()
                // Toolbar colours come from the AppColor values resolved for dep.getClosestNode().
                // The background colour tints the main toolbar and the text colour the secondary
                // one.
                val backgroundColor: AppColor = AppColor.backgroundColor(dep.getClosestNode())
                val textColor: AppColor = AppColor.textColor(dep.getClosestNode())
                builder.setToolbarColor(backgroundColor.toInt())
                builder.setSecondaryToolbarColor(textColor.toInt())

                val customTabsIntent = builder.build()
                // This browser path uses link.full_url, whereas the other openers in this class
                // use link.url.
                customTabsIntent.launchUrl(activity, Uri.parse(dep.link.full_url))
            } catch (e: Exception) {
                AlmaLog.e(Exception("Fallback to older internal webbrowser"))
                FinestWebView.Builder(activity).show(dep.link.full_url)
            }

        } else {
            AlmaLog.e(Exception("The web browser could not be started because " +
                    "the activity is not available anymore. url: " + link.full_url))
            Toast.makeText(activity, R.string.app_no_application_found_title,
                Toast.LENGTH_LONG).show()
        }

        handleOnDone(dep)
    }

    fun openMail(dep: DepInjection) {
        val link = dep.link

        val email = link.url

        // Uri.fromParts encodes the address as the scheme-specific part, giving mailto:<address>.
        // ACTION_SENDTO with that URI targets apps that handle mailto.
        val emailIntent = Intent(
            Intent.ACTION_SENDTO,
            Uri.fromParts(
                "mailto", email, null
            )
        )
        dep.activity.startActivity(Intent.createChooser(emailIntent, "Stuur mail"))

        handleOnDone(dep)
    }


    fun openWhatsApp(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity
        val page_fragment = dep.page_fragment

        val intent = Intent(Intent.ACTION_SEND)
        try {
            val number = link.url
            intent.data = Uri.fromParts("whatsapp", "//send?abid=" + number, null)
            intent.type = "text/plain"
            // setPackage restricts delivery to WhatsApp. When WhatsApp isn't installed,
            // startActivity throws ActivityNotFoundException and an error dialog is shown instead.
            intent.setPackage("com.whatsapp")
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            page_fragment.showErrorDialogFromString("WhatsApp is niet geinstalleerd.")
        }

        handleOnDone(dep)
    }

    fun openPhone(dep: DepInjection) {
        val link = dep.link
        val activity = dep.activity

        // ACTION_DIAL opens the dialer prefilled with the tel: number from link.url without
        // placing the call, so no call permission is required.
        val intent = Intent(Intent.ACTION_DIAL)
        val uri = Uri.fromParts("tel", link.url, null)
        intent.data = uri
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.app_no_application_found_title, Toast.LENGTH_LONG).show()
        }

        handleOnDone(dep)
    }
}
