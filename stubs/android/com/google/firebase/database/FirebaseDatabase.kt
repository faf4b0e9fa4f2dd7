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

    /**
     * Stored lists come back as maps keyed by index, whereas Firebase gives array-like children
     * back as a List.
     */
    internal fun read(path: List<String>): Any? = synchronized(this) { copy(at(root, path)) }

    internal fun write(values: Map<List<String>, Any?>) = synchronized(this) {
        values.forEach { (path, value) -> root = put(root, path, copy(value)) }
        registrations.toList().forEach { it.update() }
    }

    internal fun pushKey() = synchronized(this) {
        // Keys here are a minus sign and 16 digits, unlike Firebase's 20-character push IDs with a
        // random tail.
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
            last = now
            delivered = true
            main.post { if (once || synchronized(this@FirebaseDatabase) { this in registrations }) deliver(now) }
        }

        private fun deliver(now: Any?) = (listener as ValueEventListener).onDataChange(DataSnapshot(query.ref, now))
    }

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseDatabase = synchronized(instances) { instances.getOrPut(app.name) { FirebaseDatabase() } }
    }
}

open class Query internal constructor(internal val db: FirebaseDatabase, internal val path: List<String>) {

    val ref: DatabaseReference get() = this as? DatabaseReference ?: DatabaseReference(db, path)

    fun addValueEventListener(listener: ValueEventListener) = listener.also { db.listen(this, it, false) }
    fun addListenerForSingleValueEvent(listener: ValueEventListener) = db.listen(this, listener, true)
    fun removeEventListener(listener: ValueEventListener) = db.unlisten(listener)

    internal fun data(): Any? = db.read(path)
}

class DatabaseReference internal constructor(db: FirebaseDatabase, path: List<String>) : Query(db, path) {
    val key: String? get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(db, path + split(pathString))
    fun push() = child(db.pushKey())
    fun setValue(value: Any?): Task<Void> = done { db.write(mapOf(path to value)) }
    fun updateChildren(update: Map<String, Any?>): Task<Void> = done { db.write(update.entries.associate { (key, value) -> path + split(key) to value }) }

    private fun done(write: () -> Unit): Task<Void> {
        write()
        return Tasks.forResult(null)
    }
}

class DataSnapshot internal constructor(val ref: DatabaseReference, private val data: Any?) {
    val key: String? get() = ref.key
    val value: Any? get() = data
    val children: Iterable<DataSnapshot> get() = (data as? Map<*, *>)?.map { (key, value) -> DataSnapshot(ref.child(key as String), value) } ?: listOf()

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
    /**
     * This stub never calls onCancelled; Firebase calls it when a read is refused, such as by
     * security rules.
     */
    fun onCancelled(error: DatabaseError)
}

private fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

private fun at(node: Any?, path: List<String>) = path.fold(node) { n, key -> (n as? Map<*, *>)?.get(key) }

// Keys that are 32-bit integers as written (no leading zeros or signs besides a minus) first, in number order,
// then the others as strings; as Firebase orders keys (a push key such as -0000000000000001 is a string)
private fun intKey(key: String) = key.toIntOrNull()?.takeIf { it.toString() == key }

private val keyOrder = Comparator<String> { a, b ->
    val x = intKey(a)
    val y = intKey(b)
    when {
        x != null && y != null -> x.compareTo(y)
        x != null -> -1
        y != null -> 1
        else -> a.compareTo(b)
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
