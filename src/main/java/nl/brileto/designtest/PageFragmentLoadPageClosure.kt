package nl.brileto.designtest

import android.app.Activity
import android.view.View

// "intern-action:back" as page link: the page closes instead of loading
internal object PageFragmentLoadPageClosure: ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        activity.onBackPressed()
    }
}
