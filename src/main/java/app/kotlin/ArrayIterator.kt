package app.kotlin

/**
 * An iterator over an array.
 *
 * @param T the type of element from an iterator.
 * @param array the array to iterate over.
 */
class ArrayIterator<T>(@JvmField val array: Array<T>) : Iterator<T> {
    /**
     * Returns `true` if the iteration has more elements.
     */
    override fun hasNext(): Boolean {
        return index < array.size
    }

    /**
     * Returns the next element in the iteration.
     */
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }

    /** The index of the element to return.  */
    @JvmField
    var index = 0
}
