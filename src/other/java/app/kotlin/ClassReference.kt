package app.kotlin

/**
 * Implementation of [KClass] backed by a Java class, without Kotlin reflection support.
 */
class ClassReference(@JvmField val jClass: Class<*>) : KClass {

    override val javaClass: Class<*>
        get() = jClass

    override fun equals(other: Any?): Boolean =
        other is ClassReference && jClass == other.jClass

    override fun hashCode(): Int =
        jClass.hashCode()

    override fun toString(): String =
        jClass.toString() + " (Kotlin reflection is not available)"

}
