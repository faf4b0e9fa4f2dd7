package nl.brileto.designtest.extensions

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts a JSONArray into a List
 */
fun JSONArray.toList(): List<JSONObject> = 0.until(length()).map { getJSONObject(it) }

/**
 * Creates an empty JSONObject
 */
fun emptyJSONObject(): JSONObject = JSONObject("{}")


/**
 * ForEach for each key-value pair and executes the function for every pair.
 */
fun JSONObject.forEachKeyValue(callback: (key: String, value: String) -> Unit) {
    val keys: Iterator<String> = keys()

    while (keys.hasNext()) {
        val key = keys.next()
        val value = getString(key)

        callback(key, value)
    }
}

/**
 * Gets the array's objects and retrieves them as a list. If the entry does not exist it returns an
 * empty list.
 */
fun JSONObject.getJSONObjectArray(key: String):  List<JSONObject> {
    // A key mapped to JSON null also gives the empty list; a non-array value or a non-object
    // element throws JSONException.
    return if (this.has(key) && !this.isNull(key)) {
        val jsonArray: JSONArray = getJSONArray(key)
        return 0.until(jsonArray.length())
            .toList().map { jsonArray.getJSONObject(it) }
    } else emptyList<JSONObject>()
}

/**
 * Gets the integer for the key. If the entry does not exist or is null it returns null.
 */
fun JSONObject.getOptionalInt(key: String): Int? {
    // A present value that cannot be read as a number throws JSONException instead of returning
    // null.
    return if (this.has(key) && !this.isNull(key)) {
        getInt(key)
    } else null
}

/**
 * Gets the boolean for the key. If the entry does not exist or is null it returns null.
 */
fun JSONObject.getOptionalBoolean(key: String): Boolean? {
    return if (this.has(key) && !this.isNull(key)) {
        getBoolean(key)
    } else null
}

/**
 * Gets the array's strings and retrieves them as a list. If the entry does not exist it returns an
 * empty list.
 */
fun JSONObject.getStringArray(key: String): List<String> {
    return if (this.has(key) && !this.isNull(key)) {
        val jsonArray: JSONArray = getJSONArray(key)
        return 0.until(jsonArray.length())
                .toList().map { jsonArray.getString(it) }
    } else emptyList()
}

/**
 * Gets the array's double and retrieves them as a list. If the entry does not exist it returns an
 * empty list.
 */
fun JSONObject.getDoubleArray(key: String): List<Double> {
    return if (this.has(key) && !this.isNull(key)) {
        val jsonArray: JSONArray = getJSONArray(key)
        return 0.until(jsonArray.length())
                .toList().map { jsonArray.getDouble(it) }
    } else listOf()
}

/**
 * Gets the associated value or returns a standard value.
 *
 * @param key     the boolean to get
 * @param default the value to use if the value is not found
 */
fun JSONObject.getTruthy(key: String, default: Boolean): Boolean {
    var bool = default
    if (this.has(key) && !this.isNull(key)) {
        val jsonObject: Any = this.get(key)
        // Strings are lowercased before this check, so "TRUE" and "Yes" count; any other string,
        // such as "0" or "no", gives false rather than the default.
        val validityList = listOf("true", "1", "ja", "yes", "t")

        if (jsonObject is Boolean) {
            bool = jsonObject
        } else if (jsonObject is Int) {
            bool = jsonObject == 1
        } else if (jsonObject is String) {
            bool = validityList.contains(jsonObject.lowercase())
        }
    }

    return bool
}

/**
 * Gets the associated value or returns a standard value.
 *
 * @param key     the key of the string to get
 * @param default the value to use if the value is not found
 * @param empty_is_null when true and the value is empty it returns the default
 */
fun JSONObject.getStringWithDefault(key: String, default: String, empty_is_null: Boolean = true): String {
    var string = default
    if (this.has(key) && !this.isNull(key)) {
        // With empty_is_null an empty string falls back to the default; otherwise it is returned
        // as is.
        if (! empty_is_null || getString(key) != "") {
            string = getString(key)
        }
    }

    return string
}

/**
 * Optionally gets a link out of this container. If no link exists
 * null is returned.
 */
fun JSONObject.optNullableLink(key: String): Link? =
    if (!this.has(key)) null
    else Link.apply(this.optJSONObject(key))

/**
 * Optionally gets a link out of this container. If no link exists
 * a no action link is returned that performs no action when clicked.
 */
fun JSONObject.optLink(key: String): Link =
    if (!this.has(key)) Link.createNoActionLink()
    else if (this.get(key) is String) Link.applyString(this.getString(key))
    else Link.apply(this.optJSONObject(key))

/**
 * Gets a JSONObject out of this container. If the value is not an object
 * null is returned.
 */
fun JSONObject.optJSONObject(key: String): JSONObject? {
    // get throws JSONException for a missing key, so callers must check has first.
    val nullOrObject = this.get(key)

    return if (nullOrObject is JSONObject) nullOrObject
    else null
}

/**
 * Creates a color object based on the value for the key. If there is no
 * usable color the given default color is returned.
 */
fun JSONObject.optColor(key: String, default: AppColor): AppColor =
    this.optColor(key) ?: default

/**
 * Creates a color object based on the value for the key. If the value is missing
 * or there is a problem with the format null is returned.
 */
fun JSONObject.optColor(key: String): AppColor? {
    // A missing key and JSON null both give null, as do numbers, arrays and booleans.
    return if (this.has(key) && !this.isNull(key)) {
        when (val nullOrObject = this.get(key)) {
            is String -> if (nullOrObject == "null") null
                else try {
                    // The text "null" is handled above; a string AppColor rejects is logged and
                    // gives null.
                    AppColor(nullOrObject)
                } catch (e: IllegalArgumentException) {
                    AlmaLog.e(e)
                    null
                }
            is JSONObject -> try {
                AppColor(nullOrObject)
            } catch (e: IllegalArgumentException) {
                AlmaLog.e(e)
                null
            }
            else -> null
        }
    } else {
        null
    }
}

fun JSONObject.optIcon(key: String, default: String): String =
    if (this.has(key) && !this.isNull(key))
        /**
         * A present value is returned even when empty; the default covers only a missing or null
         * key.
         */
        getString(key)
    else default

/**
 * Reads the style object for the key (e.g. "title_style"); a missing key leaves that property unset.
 */
fun JSONObject.optWidgetStyle(key: String): WidgetStyle {
    // A missing or non-object value becomes an empty object, so every style property comes back
    // null.
    val style = optJSONObject(key) ?: emptyJSONObject()
    return WidgetStyle(text_color = style.optColor("text_color"), background_color = style.optColor("background_color"),
        font_size = style.getOptionalInt("font_size"), max_lines = style.getOptionalInt("max_lines"),
        font_appearance = style.getOptionalInt("font_appearance"), text_alignment = style.getOptionalInt("text_alignment"))
}
