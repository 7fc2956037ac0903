package app.function

import app.core.Function

/**
 * A [Function4] is a function that takes 4 arguments.
 */
interface Function4<in P1, in P2, in P3, in P4, out R> : Function<R> {
    /** Call the function with 4 parameters. */
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
