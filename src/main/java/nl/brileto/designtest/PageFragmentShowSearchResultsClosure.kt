package nl.brileto.designtest

import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.utilities.AlmaLog

// The results of a search query replace the search page
internal class PageFragmentShowSearchResultsClosure(
        private val fragment: PageFragment,
        private val delegate: WidgetDelegate): RestClient.ResponsePageCallback {

    override fun success(response: Page) {
        fragment.showLoader(false)
        fragment.basePage = response
        fragment.applyPage(response)
    }

    override fun fail(error: Exception) {
        fragment.showLoader(false)
        delegate.showErrorDialogFromString(AlmaLog.printFriendlyError(error) ?: error.message ?: error.toString())
    }
}
