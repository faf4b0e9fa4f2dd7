/*
 * A callback turning one value of type A into a result R.
 */
package nl.brileto.designtest.callbacks

fun interface AlmanCallbackWithReturn<A, R> {
    fun onAction(value: A): R
}
