package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.Async

internal class PageFragmentPreloadNewLinkClosure(private val link: Link): ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, view: View) {
        Async.addToQueue(link, activity)
    }
}
