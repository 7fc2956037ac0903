package app.kotlin

import app.reflect.ReflectedElement

/**
 * A class which is accessible at runtime.
 */
interface KClass : ReflectedElement {
    /**
     * Returns the [Class] instance this class stands for, also known as a `jClass` instance.
     */
    val javaClass: Class<*>
}
