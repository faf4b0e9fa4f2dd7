package nl.brileto.designtest.extensions

import android.os.Bundle
import nl.brileto.designtest.MessageBus
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog

/**
 * This extension return a boolean from a bundle extra
 *
 *
 * The extra can be stored either as a boolean or as a string ("true" / "false").
 */
fun Bundle.getBoolFromString(key: String, defaultValue: Boolean) : Boolean  {
    // get accepts a value of any type. Anything other than String or Boolean falls back to
    // defaultValue.
    val transferData = get(key)
    if (transferData != null) {
        if(transferData is String) {
            return when {
                // Matching is case-insensitive, so "TRUE" also counts. Other strings return
                // defaultValue.
                transferData.toLowerCase() == "true" -> true
                transferData.toLowerCase() == "false" -> false
                else -> defaultValue
            }
        } else if(transferData is Boolean) {
            return transferData
        }
    }
    return defaultValue
}


/**
 * Stores the parent node in the [MessageBus] and keeps its key in the bundle.
 */
fun Bundle.putParentNode( parentNode: Node? ) {
    // Only the int key goes into the bundle. The node itself stays in the MessageBus.
    putInt("parentNode", MessageBus.get().put(parentNode))
}
fun Bundle.getParentNode() : Node? {
    // An absent key is looked up as 0. The cast throws if the stored entry is not a Node.
    return MessageBus.get().get(getInt("parentNode", 0)) as Node?
}

/**
 * Stores the page in the [MessageBus] and keeps its key in the bundle.
 * If there is no page object, [getPage] will return [null], ensure this is handled correctly.
 */
fun Bundle.putPage( page: Page ) {
    putInt("page", MessageBus.get().put(page))
}
fun Bundle.getPage() : Page? {
    return MessageBus.get().get(getInt("page", 0)) as Page?
}


fun Bundle.putLink( link: Link) {
    putInt("link", MessageBus.get().put(link))
}
fun Bundle.getLink() : Link? {
    // The entry may be a Link or a String. Strings are converted with Link.applyString, and any
    // other type is logged and returns null.
    val link = MessageBus.get().get(getInt("link", 0))
    return if (link is Link) {
        link
    } else if(link is String) {
        return Link.applyString(link)
    } else if(link != null) {
        AlmaLog.e(Exception("Linktype is wrong"))
        null
    } else null
}
