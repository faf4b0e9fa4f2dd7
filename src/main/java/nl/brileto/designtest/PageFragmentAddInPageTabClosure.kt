/*
 * Adds a tab titled with the page tab's title to the view's TabLayout, then passes the page tab's
 * link and the activity to Async.addToQueue.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

import com.google.android.material.tabs.TabLayout

import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.datastructures.PageTab

internal class PageFragmentAddInPageTabClosure(private val pageTab: PageTab): ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        val tab = view.findViewById<TabLayout>(R.id.tabs).newTab()
        tab.setText(pageTab.title)
        // The new tab appears only once addTab runs, because newTab creates a tab without
        // attaching it.
        view.findViewById<TabLayout>(R.id.tabs).addTab(tab)
        
        Async.addToQueue(pageTab.link, activity)
    }
}
