/*
 * Turns a Boolean into its text, "true" or "false".
 */
package nl.brileto.designtest.extensions

fun Boolean.toTrueOrFalseString(): String = if (this) "true" else "false"
