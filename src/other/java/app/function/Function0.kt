package app.function

import app.core.Function

/**
 * A [Function0] is a function that takes no arguments.
 */
interface Function0<out R> : Function<R> {
    /** Call the function without parameters. */
    operator fun invoke(): R
}
