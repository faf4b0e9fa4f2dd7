/*
 * Keeps a list of PageFragments that mirrors the activity's fragment back stack and drives page
 * navigation in one container. push adds a fragment with a back-stack entry. replace resets both
 * to a single root page. popTop undoes one push, hands any pending link to the page beneath and
 * resumes that page. A fragment marked isNewStack starts a sub-stack that closeStack unwinds.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.PageAction

class BigFragmentManager(private val mainActivity: BaseActivity) {
    enum class Animation(val in_action: Int, val out_action: Int) {
        FADE(R.anim.fadein, R.anim.fadeout),
        SLIDE_BOTTOM(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    /**
     * The first element is the root set by replace; popTop only drops entries while more than one
     * remains, so after replace the list always keeps at least one page.
     */
    private var stack = listOf<PageFragment>()

    fun popTop(until_new_stack: Boolean = false): Boolean {
        if (hasItemsOnStack()) {
            if (!mainActivity.supportFragmentManager.isDestroyed) {
                try {
                    if (!mainActivity.isFinishing)
                        // popBackStackImmediate can throw IllegalStateException once the activity
                        // state is saved; that is logged and the list is still shortened below.
                        mainActivity.supportFragmentManager.popBackStackImmediate()
                } catch (e: IllegalStateException) {
                    AlmaLog.d(e)
                }
            }
            val old_top_fragment = stack.lastOrNull()
            stack = stack.dropLast(1)
            val new_top_fragment = stack.lastOrNull()
            old_top_fragment?.runThisLinkAfterClose()?.let {link_to_run ->
                new_top_fragment?.broadcastPageAction(PageAction("CURRENT_PAGE", link_to_run))
            }

            new_top_fragment?.onResume()
            mainActivity.hideKeyboard()
            // Example: with stack [A, B(new), C], closeStack pops C (true), then pops B, gets
            // false and stops, leaving [A].
            if (until_new_stack && old_top_fragment?.isNewStack == true) {
                return false
            }
            return true
        } else {
            // i am the last page
            stack.lastOrNull()?.onResume()
        }
        return false
    }

    /**
     * True for a single page or when the top page opens its own sub-stack.
     */
    fun isLastOnStack(): Boolean {
        val top_fragment = stack.lastOrNull()
        if (stack.size > 1) {
            if (top_fragment?.isNewStack == true) {
                return true
            }
            return false
        }
        return true
    }

    fun closeStack() {
        while (popTop(true)) {
            AlmaLog.d("pop layer")
        }
    }

    fun hasItemsOnStack(): Boolean {
        return stack.size > 1
    }

    fun replace(pageFragment: PageFragment, animation: Animation) {
        stack = listOf(pageFragment)
        if (!mainActivity.isFinishing) {
            mainActivity.supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(animation.in_action, animation.out_action, animation.in_action, animation.out_action)
                    .replace(R.id.frameholder, pageFragment).commitAllowingStateLoss()
            // onResume is called directly, just as popTop does for the new top page.
            pageFragment.onResume()
        }
    }

    fun push(pageFragment: PageFragment, animation: Animation) {
        stack += pageFragment
        if (!mainActivity.isFinishing) {
            mainActivity.supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(animation.in_action, animation.out_action, animation.in_action, animation.out_action)
                    .add(R.id.frameholder, pageFragment).addToBackStack(null).commitAllowingStateLoss()
        }
    }

    fun getCurrentActive(): PageFragment? {
        return stack.lastOrNull()
    }

    fun isSameAsStackTop(currentPageFragment: PageFragment): Boolean {
        return getCurrentActive() == currentPageFragment || currentPageFragment.isNavigationDrawer
    }
}
