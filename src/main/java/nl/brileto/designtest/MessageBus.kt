package nl.brileto.designtest

/**
 * Keeps objects that cannot go into a Bundle or Intent; these carry only the key. Key 0 stands for null.
 */
class MessageBus private constructor() {
    private val items = HashMap<Int, Any>()
    private var nextKey = 1

    @Synchronized
    fun put(item: Any?): Int {
        if (item == null) return 0
        val key = nextKey++
        items[key] = item
        return key
    }

    @Synchronized
    fun get(key: Int): Any? = items[key]

    companion object {
        private val bus = MessageBus()

        fun get(): MessageBus = bus
    }
}
