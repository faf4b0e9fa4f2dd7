package nl.brileto.designtest

/**
 * The page fragments that are alive, so page actions can reach their pages.
 */
internal object PageFragmentMemory {
    private val fragments = mutableListOf<PageFragment>()

    @Synchronized
    fun append(fragment: PageFragment) {
        fragments.add(fragment)
    }

    @Synchronized
    fun remove(fragment: PageFragment) {
        fragments.removeAll { it.is_the_same(fragment) }
    }

    @Synchronized
    fun getAvailablePageFragments(): List<PageFragment> = fragments.toList()
}
