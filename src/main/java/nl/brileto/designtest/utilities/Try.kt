package nl.brileto.designtest.utilities

/**
 * The result of an asynchronous call: a [Success] with its value or a [Fail] with its error.
 */
sealed class Try<out T> {
    class Success<out T>(val value: T) : Try<T>()
    class Fail(val error: Throwable) : Try<Nothing>()

    fun success(action: (T) -> Unit): Try<T> {
        if (this is Success) action(value)
        return this
    }

    fun getOrNull(): T? = (this as? Success)?.value

    fun fail(action: (Throwable) -> Unit): Try<T> {
        if (this is Fail) action(error)
        return this
    }
}
