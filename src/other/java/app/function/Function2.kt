package app.function

import app.core.Function

/**
 * A [Function2] is a function that takes 2 arguments.
 */
interface Function2<in P1, in P2, out R> : Function<R> {
    /** Call the function with 2 parameters. */
    operator fun invoke(p1: P1, p2: P2): R
}
