/*
 * Supplies a native texture output handle, made from a soft reference to this object when the base
 * constructor runs.
 */
package app.output

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import java.lang.ref.SoftReference

/**
 * The output goes to a texture.
 */
abstract class TextureDataOutput : NativeDataOutput(0) {
    final override fun createNativeHandle(): Long {
        return GpuImageProcNativeBridge.createTextureDataOutput(SoftReference(this))
    }
}
