package nl.brileto.designtest.extensions

/** The number in this string, or [default] when it holds none */
fun String.saveTransformToInt(default: Int): Int = trim().toIntOrNull() ?: default

/** The number in this string, or [default] when it holds none */
fun String.saveTransformToDouble(default: Double): Double = trim().toDoubleOrNull() ?: default
