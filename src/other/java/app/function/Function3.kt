package app.function

import app.core.Function

/**
 * A [Function3] is a function that takes 3 arguments.
 */
interface Function3<in P1, in P2, in P3, out R> : Function<R> {
    /** Calls the function. */
    operator fun invoke(): Any?
}
