package nl.brileto.designtest

import nl.brileto.designtest.structure.Link

// The whole queue of the in-page tab page is taken at once
internal object PageFragmentHandleInPageTabQueueClosure: ((Link) -> Boolean) {
    override fun invoke(link: Link): Boolean = true
}
