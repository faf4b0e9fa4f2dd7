package nl.brileto.designtest.utilities.events

/** Asks the screens in front to answer through [callback]; no answer means the app is not in front. */
data class CheckIfAppIsOnlineBroadcast(val callback: () -> Unit)
