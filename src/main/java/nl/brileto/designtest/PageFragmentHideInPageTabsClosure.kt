package nl.brileto.designtest

import android.app.Activity
import android.view.View

import com.google.android.material.tabs.TabLayout

// A page without in-page tabs hides the tab bar
internal object PageFragmentHideInPageTabsClosure: ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        view.findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
    }
}
