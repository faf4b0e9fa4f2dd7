/*
 * Shows or hides every group whose identifier matches the key, redraws the page and then continues
 * with the link's next sequence.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Page

// One entry of the link's "groups": group identifier -> visible ("true"/"false")
internal class InternChangeVisibiltyCallback(
        private val page: Page,
        private val page_fragment: PageFragment,
        private val dep: ActionHandler.DepInjection): ((String, String) -> Unit) {

    override fun invoke(key: String, value: String) {
        // Any other value hides the group. For example, "True" and "YES" show after lowercasing,
        // but "on" or "" hide.
        val visible = value.lowercase() in listOf("true", "1", "ja", "yes", "t")
        page.groups.filter { it.identifier == key }.forEach { it.group_hidden = !visible }
        page_fragment.applyPage(page)
        dep.link.handleNextSequence(dep.option_widget, page_fragment, dep.activity)
    }
}
