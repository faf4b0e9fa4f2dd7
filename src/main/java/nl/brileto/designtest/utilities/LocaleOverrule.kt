/*
 * Applies a locale from the launching intent's debug_locale extra to the default locale and the
 * activity's resources. sLocale persists, so later activities reuse it even without the extra.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

object LocaleOverrule {

    private var sLocale: Locale? = null

    fun setLocale(activity: Activity) {

        if (activity.intent.hasExtra("debug_locale")) {

            val i = activity.intent.getStringExtra("debug_locale")!!.split("_")
            // "nl_NL" gives language and country; one part gives language only.
            if (i.size == 2) sLocale = Locale(i[0], i[1]) else if (i.size == 1) sLocale = Locale(i[0])
        }



        if (sLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            Locale.setDefault(sLocale)
            val conf = Configuration()
            conf.locale = sLocale
            activity.resources.updateConfiguration(conf, activity.resources.displayMetrics)
        }

    }
}
