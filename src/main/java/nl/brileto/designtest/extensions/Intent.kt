package nl.brileto.designtest.extensions

import android.content.Intent
import nl.brileto.designtest.MessageBus
import nl.brileto.designtest.structure.AuthenticationResult

/**
 * Stores the authentication result in the [MessageBus] and keeps its key in the intent.
 */
fun Intent.putAuthenticationResult(result: AuthenticationResult?) {
    putExtra("authenticationResult", MessageBus.get().put(result))
}
fun Intent.getAuthenticationResult(): AuthenticationResult? {
    return MessageBus.get().get(getIntExtra("authenticationResult", 0)) as? AuthenticationResult
}
