package app.kotlin

import app.core.Function

/**
 * A function that takes 0 and more arguments.
 */
interface FunctionBase<out R> : Function<R> {
    val arity: Int
}
