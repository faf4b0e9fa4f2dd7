package nl.brileto.designtest.utilities

/** An error code shown after an error message, e.g. "(Error #2)" */
class ErrorCodes(private val code: Int) {
    override fun toString(): String = "(Error #$code)"
}
