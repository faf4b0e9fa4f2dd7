/*
 * Collects the URLs of the pages shown by live fragments plus this one. It then removes from the
 * cache every preload-priority entry whose path is not among them and either contains the action's
 * pattern or matches the regex.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.cache.SQLiteDbHelper
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.datastructures.PageAction

// Preloaded pages that the action targets and that no fragment shows are stale: they are dropped from the cache
internal class PageFragmentBroadcastPageActionClosure(
        private val action: PageAction,
        private val regex: Regex,
        private val fragment: PageFragment): ((Activity, View) -> Unit) {

    override fun invoke(activity: Activity, view: View) {
        // This fragment is added explicitly. If it is also in memory, the repeat only adds
        // duplicate URLs, which do not change the membership test.
        val open = PageFragmentMemory.getAvailablePageFragments().plus(fragment).flatMap { it.findPages() }.map { it.url }
        // For example, a preload entry with path /news/3 and pattern news is removed unless some
        // open page has url /news/3. A null instance or database removes nothing.
        AppController.instance?.cacheDatabase?.getKeys()?.values
                ?.filter { it.prio == SQLiteDbHelper.PRIORITY_PRELOAD && it.path !in open && (it.path.contains(action.pattern) || regex.containsMatchIn(it.path)) }
                ?.forEach { Async.removeLink(Link.applyString("intern-link:${it.path}")) }
    }
}
