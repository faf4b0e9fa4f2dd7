/*
 * Result of getInternetStatus; isConnected is true when either other flag is.
 */
package nl.brileto.designtest.extensions

data class InternetStatus(
    val isConnected: Boolean,
    val isWifi: Boolean,
    val isMobileNetwork: Boolean)
