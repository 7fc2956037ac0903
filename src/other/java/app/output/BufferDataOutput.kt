package app.output

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import java.lang.ref.SoftReference

/**
 * Output backed by a native image data output; its bytes arrive through [writeBytes].
 */
abstract class BufferDataOutput : NativeDataOutput(0) {
    /**
     * Receives bytes written into this output.
     */
    abstract fun writeBytes(bytes: ByteArray?, offset: Int, count: Int)
    final override fun createNativeHandle(): Long {
        return GpuImageProcNativeBridge.createImageDataOutput(SoftReference(this))
    }
}
