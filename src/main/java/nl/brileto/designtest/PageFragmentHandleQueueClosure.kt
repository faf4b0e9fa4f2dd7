package nl.brileto.designtest

import nl.brileto.designtest.structure.Link

// The whole queue of the base page is taken at once
internal object PageFragmentHandleQueueClosure: ((Link) -> Boolean) {
    override fun invoke(link: Link): Boolean = true
}
