/*
 * Renders each byte as two lowercase hex digits, so bytes 0x0A and 0xFF give "0aff".
 */
package nl.brileto.designtest.extensions

import java.util.Formatter

fun ByteArray.byteToHex() : String {
    val formatter = Formatter()
    for (b in this) { formatter.format("%02x", b) }
    val returnValue = formatter.toString()
    formatter.close()
    return returnValue
}
