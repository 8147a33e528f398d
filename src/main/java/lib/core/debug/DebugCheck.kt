/*
 * Throws IllegalStateException with the message when the condition holds.
 */
package lib.core.debug

object DebugCheck {
    fun failIf(condition: Boolean, message: String) {
        check(!condition) { message }
    }
}
