/*
 * Singly linked first-in-first-out queue: push appends at the tail and pop removes from the head.
 * depth counts the stored items, and head and tail are either both null or both set.
 */
package nl.brileto.designtest.utilities

class Queue<T> {

    private var depth = 0
    private var head: Item<T>? = null
    private var tail: Item<T>? = null

    fun push(item: T) {
        depth++
        val newItem = Item(item, null)
        // An empty queue gets one node that is both head and tail.
        if (tail == null) {
            head = newItem
            tail = head
        } else {
            tail!!.next = newItem
            tail = newItem
        }
    }

    fun pop(): T? {
        if (head != null) {
            val item = head!!.data
            head = head!!.next
            // Removing the last node also clears tail, keeping the empty state consistent.
            if (head == null) {
                tail = null
            }
            depth--
            return item
        }

        // Popping an empty queue returns null, the same as popping a stored null.
        return null
    }

    fun isEmpty(): Boolean {
        return head == null
    }

    fun size(): Int {
        return depth
    }

    private class Item<T>(val data: T, var next: Item<T>?)

}
