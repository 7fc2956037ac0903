package app.kotlin

import java.io.Serializable

/**
 * Base class of lambdas; its string form is rendered through [Reflection].
 */
abstract class Lambda<out R>(override val arity: Int) : FunctionBase<R>, Serializable {
    override fun toString(): String {
        return Reflection.factory.renderLambdaToString(this)
    }
}
