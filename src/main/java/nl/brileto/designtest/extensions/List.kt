package nl.brileto.designtest.extensions

/**
 * Returns this list when short enough, else a view of its first max items.
 */
fun <E> List<E>.subSet(max: Int): List<E> =
    if (this.size >= max) this.subList(0, max)
    else this

/**
 * Gets the first index of the match or null if a match was not found.
 */
fun <E> List<E>.indexOfNullable(match: E): Int? {
    val index = this.indexOf(match)

    return when (index) {
        -1 -> null
        else -> index
    }
}
