/*
 * Collects form fields as name/value pairs. A name ending in "[]" gathers every value put under
 * it, while any other name keeps only its latest value. Both maps are read together by toList,
 * which the string, map and merge views build on.
 */
package nl.brileto.designtest.support

class FormData() {

    private val list: MutableMap<String, FormItem> = mutableMapOf()
    private val listList: MutableMap<String, MutableList<FormItem>> = mutableMapOf()

    fun put(name: String, value: String): FormData {
        // For example, putting "tags[]" with "a" and then "b" keeps both items.
        val endsWithBrackets = name.endsWith("[]")
        val formItem = FormItem(name, value)
        if(endsWithBrackets) {
            if (listList.containsKey(name)) {
                listList[name]?.add(formItem)
            } else {
                listList[name] = mutableListOf(formItem)
            }
        }
        else {
            if (list.containsKey(name)) {
                list.remove(name)
            }
            list[name] = formItem
        }
        return this
    }

    operator fun set(name: String, value: String) { put(name, value) }

    fun removeAll() {
        list.clear()
        listList.clear()
    }

    override fun toString(): String {
        return toList().map { "${it.name}:${it.value}" }.joinToString(", ")
    }

    fun toList(): List<FormItem> {
        // Single fields come first, then list items; toMap keeps only the last value for each
        // name.
        return list.values.toList() + listList.values.flatten()
    }

    fun putAll(other: FormData) {
        other.toList().forEach {
            put(it.name, it.value)
        }
    }

    /**
     * This sees only single-valued names, as do get and isVerbose.
     */
    fun containsKey(s: String): Boolean {
        return list.containsKey(s)
    }

    fun toMap(): Map<String, String> {
        return toList().map { it.name to it.value }.toMap()
    }

    fun get(s: String): String? {
        return list.get(s)?.value
    }

    fun isVerbose(): Boolean {
        return list["verbose"]?.value == "true"
    }

    fun isNotEmpty(): Boolean {
        return list.isNotEmpty() || listList.isNotEmpty()
    }

}
