package nl.brileto.designtest.structure

/** A widget whose input can be invalid; the page checks it before it submits. */
interface WidgetValidatorInterface {
    fun isValid(): Boolean
}
