// Stand-in for Firebase Realtime Database (not served): keeps the tree in the app, in memory, one per FirebaseApp.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    private var root: Any? = null
    private val registrations = mutableListOf<Registration>()
    private val main = Handler(Looper.getMainLooper())
    private var lastPushKey = 0L

    fun getReference() = DatabaseReference(this, listOf())
    fun getReference(path: String) = DatabaseReference(this, split(path))

    // The tree is in memory and every write applies at once: nothing to persist or purge.
    fun setPersistenceEnabled(enabled: Boolean) {}
    fun purgeOutstandingWrites() {}

    internal fun read(path: List<String>): Any? = synchronized(this) { copy(at(root, path)) }

    internal fun write(values: Map<List<String>, Any?>) = synchronized(this) {
        values.forEach { (path, value) -> root = put(root, path, copy(value)) }
        registrations.toList().forEach { it.update() }
    }

    internal fun pushKey() = synchronized(this) {
        lastPushKey = maxOf(lastPushKey + 1, System.currentTimeMillis() * 1000)
        "-%016d".format(lastPushKey)
    }

    internal fun listen(query: Query, listener: Any, once: Boolean) = synchronized(this) {
        val registration = Registration(query, listener, once)
        if (!once) registrations += registration
        registration.update()
    }

    internal fun unlisten(listener: Any) = synchronized(this) { registrations.removeAll { it.listener === listener } }

    private inner class Registration(val query: Query, val listener: Any, val once: Boolean) {
        private var last: Any? = null
        private var delivered = false

        fun update() {
            val now = query.data()
            if (delivered && now == last) return
            val before = last
            last = now
            delivered = true
            main.post { if (once || synchronized(this@FirebaseDatabase) { this in registrations }) deliver(before, now) }
        }

        @Suppress("UNCHECKED_CAST")
        private fun deliver(before: Any?, now: Any?) {
            val ref = query.ref
            when (listener) {
                is ValueEventListener -> listener.onDataChange(DataSnapshot(ref, now))
                is ChildEventListener -> {
                    val old = before as? Map<String, Any?> ?: mapOf()
                    val new = now as? Map<String, Any?> ?: mapOf()
                    var previous: String? = null
                    new.forEach { (key, value) ->
                        if (key !in old) listener.onChildAdded(DataSnapshot(ref.child(key), value), previous)
                        else if (old[key] != value) listener.onChildChanged(DataSnapshot(ref.child(key), value), previous)
                        previous = key
                    }
                    old.forEach { (key, value) -> if (key !in new) listener.onChildRemoved(DataSnapshot(ref.child(key), value)) }
                }
            }
        }
    }

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseDatabase = synchronized(instances) { instances.getOrPut(app.name) { FirebaseDatabase() } }
    }
}

open class Query internal constructor(
        internal val db: FirebaseDatabase,
        internal val path: List<String>,
        private val orderOf: ((String, Any?) -> Any?)? = null,
        private val equal: Any? = NONE,
        private val first: Int = -1,
        private val last: Int = -1) {

    val ref: DatabaseReference get() = this as? DatabaseReference ?: DatabaseReference(db, path)

    fun orderByChild(path: String) = Query(db, this.path, { _, value -> at(value, split(path)) }, equal, first, last)
    fun equalTo(value: Any?) = Query(db, path, orderOf, copy(value), first, last)
    fun limitToFirst(limit: Int) = Query(db, path, orderOf, equal, limit, last)
    fun limitToLast(limit: Int) = Query(db, path, orderOf, equal, first, limit)

    fun addValueEventListener(listener: ValueEventListener) = listener.also { db.listen(this, it, false) }
    fun addListenerForSingleValueEvent(listener: ValueEventListener) = db.listen(this, listener, true)
    fun addChildEventListener(listener: ChildEventListener) = listener.also { db.listen(this, it, false) }
    fun removeEventListener(listener: ValueEventListener) = db.unlisten(listener)
    fun removeEventListener(listener: ChildEventListener) = db.unlisten(listener)

    // The children at path, ordered (by key unless ordered by a child), filtered and limited
    @Suppress("UNCHECKED_CAST")
    internal fun data(): Any? {
        val value = db.read(path)
        if (value !is Map<*, *> || (orderOf == null && equal === NONE && first < 0 && last < 0)) return value
        val order = orderOf ?: { key: String, _: Any? -> key }
        var entries = (value as Map<String, Any?>).entries.toList()
        if (orderOf != null) entries = entries.sortedWith { a, b -> valueOrder.compare(order(a.key, a.value), order(b.key, b.value)) }
        if (equal !== NONE) entries = entries.filter { valueOrder.compare(order(it.key, it.value), equal) == 0 }
        if (first >= 0) entries = entries.take(first)
        if (last >= 0) entries = entries.takeLast(last)
        return entries.associateTo(LinkedHashMap()) { it.key to it.value }.takeIf { it.isNotEmpty() }
    }
}

class DatabaseReference internal constructor(db: FirebaseDatabase, path: List<String>) : Query(db, path) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(db, path + split(pathString))
    fun push() = child(db.pushKey())
    fun setValue(value: Any?): Task<Void> = done { db.write(mapOf(path to value)) }
    fun updateChildren(update: Map<String, Any?>): Task<Void> = done { db.write(update.entries.associate { (key, value) -> path + split(key) to value }) }
    fun removeValue() = setValue(null)

    private fun done(write: () -> Unit): Task<Void> {
        write()
        return Tasks.forResult(null)
    }
}

class DataSnapshot internal constructor(val ref: DatabaseReference, private val data: Any?) {
    val key: String? get() = ref.key
    val value: Any? get() = data
    val children: Iterable<DataSnapshot> get() = (data as? Map<*, *>)?.map { (key, value) -> DataSnapshot(ref.child(key as String), value) } ?: listOf()
    val childrenCount: Long get() = (data as? Map<*, *>)?.size?.toLong() ?: 0

    fun exists() = data != null
    fun child(path: String) = DataSnapshot(ref.child(path), at(data, split(path)))

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getValue(type: Class<T>): T? = when (type.kotlin.javaObjectType as Class<*>) {
        Int::class.javaObjectType -> (data as? Number)?.toInt()
        Long::class.javaObjectType -> (data as? Number)?.toLong()
        Double::class.javaObjectType -> (data as? Number)?.toDouble()
        else -> data
    } as T?
}

class DatabaseError internal constructor(val message: String) {
    fun toException() = Exception(message)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}

private val NONE = Any()

private fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

private fun at(node: Any?, path: List<String>) = path.fold(node) { n, key -> (n as? Map<*, *>)?.get(key) }

// Numeric keys first, in number order, then the others; as Firebase orders keys
private val keyOrder = Comparator<String> { a, b ->
    val x = a.toLongOrNull()
    val y = b.toLongOrNull()
    when {
        x != null && y != null -> x.compareTo(y)
        x != null -> -1
        y != null -> 1
        else -> a.compareTo(b)
    }
}

private fun rank(v: Any?) = when (v) { null -> 0; false -> 1; true -> 2; is Number -> 3; is String -> 4; else -> 5 }

// null, false, true, numbers, strings, objects; as Firebase orders child values
private val valueOrder = Comparator<Any?> { a, b ->
    val byRank = rank(a).compareTo(rank(b))
    when {
        byRank != 0 -> byRank
        a is Number -> a.toDouble().compareTo((b as Number).toDouble())
        a is String -> a.compareTo(b as String)
        else -> 0
    }
}

// Stored form: maps become key-ordered trees without null or empty children, lists maps by index, numbers Long or Double
private fun copy(v: Any?): Any? = when (v) {
    is Map<*, *> -> TreeMap<String, Any?>(keyOrder).apply { v.forEach { (key, value) -> copy(value)?.let { put(key.toString(), it) } } }.takeIf { it.isNotEmpty() }
    is List<*> -> copy(v.withIndex().associate { it.index.toString() to it.value })
    is Int, is Short, is Byte -> (v as Number).toLong()
    is Float -> v.toDouble()
    else -> v
}

@Suppress("UNCHECKED_CAST")
private fun put(node: Any?, path: List<String>, value: Any?): Any? {
    if (path.isEmpty()) return value
    val map = node as? TreeMap<String, Any?> ?: TreeMap(keyOrder)
    val child = put(map[path[0]], path.subList(1, path.size), value)
    if (child == null) map.remove(path[0]) else map[path[0]] = child
    return map.takeIf { it.isNotEmpty() }
}
