/*
 * Extends n_2 with a getter that supplies an OutputBuffer.
 */
package app.provider

import androidx.lifecycle.n_2

interface OutputProvider : n_2 {
    fun getOutput(): OutputBuffer
}
