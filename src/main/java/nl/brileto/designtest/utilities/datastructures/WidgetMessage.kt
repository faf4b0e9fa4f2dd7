/*
 * Carries a typed, identified message between widgets. The sending widget and the parameter map
 * start empty and are filled in after construction.
 */
package nl.brileto.designtest.utilities.datastructures

import nl.brileto.designtest.structure.Widget

/**
 * What widgets broadcast to each other through their page.
 */
class WidgetMessage(val type: Type, val identifier: String) {
    var source_widget: Widget? = null
    val parameters = HashMap<String, Any?>()

    enum class Type {
        ONUPLOAD,
        PROGRESS,
        REQUEST_FINALIZED,
        SLIDEOPENS,
        UPDATE_VALUE_FROM_CALLBACK,
        UPLOAD_ERROR,
        VALIDATORUPDATE
    }
}
