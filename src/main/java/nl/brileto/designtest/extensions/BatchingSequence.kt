package nl.brileto.designtest.extensions

private class BatchingSequence<out T>(
    val source: Sequence<T>,
    val batchSize: Int
) : Sequence<List<T>> {
    override fun iterator(): Iterator<List<T>> = object : AbstractIterator<List<T>>() {
        // A batchSize of zero or less yields no batches, rather than endless empty lists.
        val iterate = if(batchSize > 0) source.iterator() else emptyList<T>().iterator()
        override fun computeNext() {
            if (iterate.hasNext()) {
                // take consumes the shared iterator, so each batch resumes where the previous one
                // stopped. For example, 5 items with size 2 give [a,b], [c,d], [e].
                setNext(iterate.asSequence().take(batchSize).toList())
            } else {
                done()
            }
        }
    }
}

/**
 * Splits the sequence into lists of [batchSize] items (the last one may be shorter).
 */
fun <T> Sequence<T>.batch(batchSize: Int): Sequence<List<T>> = BatchingSequence(this, batchSize)
