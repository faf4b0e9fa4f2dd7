package nl.brileto.designtest

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric

/** Robolectric starts this in place of AppController: first the manifest's providers, as a device does, then the app; online. */
class TestAppController : AppController() {
    override fun onCreate() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        online(this, true)
        super.onCreate()
    }
}
