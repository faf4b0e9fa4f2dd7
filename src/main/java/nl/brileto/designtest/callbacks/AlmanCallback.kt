/*
 * A callback taking one value of type T, returning nothing.
 */
package nl.brileto.designtest.callbacks

fun interface AlmanCallback<T> {
    fun onAction(value: T)
}
