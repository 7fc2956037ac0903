package app.output

/**
 * Base of DataOutput, holding the handle of its native counterpart.
 * Actual implementations:
 * A) [BufferDataOutput]
 * B) [TextureDataOutput]
 */
abstract class NativeDataOutput(mode: Int) {
    @JvmField
    var nativeHandle = 0L

    init {
        // Mode 1 leaves the native handle unset
        if (mode != 1) {
            nativeHandle = createNativeHandle()
        }
    }

    abstract fun createNativeHandle(): Long
}
