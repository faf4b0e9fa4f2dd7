package nl.brileto.designtest

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers

/** Robolectric starts this in place of AppController: first the manifest's providers, as a device does, then the app. */
class TestAppController : AppController() {
    override fun onCreate() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // Robolectric's networks lack the type names a device gives them (the app reads them to know it is online)
        getSystemService(ConnectivityManager::class.java).allNetworkInfo.forEach {
            ReflectionHelpers.setField(it, "mTypeName", if (it.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE")
        }
        SessionManager.forgetSessionInstance() // a new process keeps no session of the last test in memory
        super.onCreate()
    }
}
