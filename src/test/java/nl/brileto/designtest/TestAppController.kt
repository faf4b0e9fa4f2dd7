package nl.brileto.designtest

import android.content.ContentProvider
import android.content.pm.PackageManager
import nl.brileto.designtest.utilities.DialogManager
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric starts this in place of AppController for each test: first the manifest's providers, as a device
 * does, then the app; online. Robolectric resets no statics, so the session cache, the default EventBus
 * (with the activities and sticky answers of earlier tests) and the last dialog start anew here.
 */
class TestAppController : AppController() {
    override fun onCreate() {
        // Providers are set up before super.onCreate so the app finds them; orEmpty covers a
        // manifest with none.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // Set before super.onCreate, so the app starts online.
        online(this, true)
        SessionManager.forgetSessionInstance()
        // With the default instance cleared, EventBus.getDefault() builds a new bus.
        ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)
        ReflectionHelpers.setStaticField(DialogManager::class.java, "lastDialog", null)
        super.onCreate()
    }
}
