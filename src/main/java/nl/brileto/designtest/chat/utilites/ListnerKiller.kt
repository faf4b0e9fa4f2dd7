package nl.brileto.designtest.chat.utilites

import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

/** Holds the listeners added through it, and removes them all in [onDestroy]. */
class ListnerKiller {
    private val listeners = mutableListOf<Pair<Query, ValueEventListener>>()

    fun addListener(query: Query, listener: ValueEventListener) {
        synchronized(listeners) { listeners += query to listener }
    }

    fun onDestroy() {
        synchronized(listeners) {
            listeners.forEach { (query, listener) -> query.removeEventListener(listener) }
            listeners.clear()
        }
    }
}
