// Stand-in for Fotoapparat's size transformers (io.fotoapparat is not served).
package io.fotoapparat.result.transformer

import io.fotoapparat.parameter.Resolution

/** Scales both sides by the factor, e.g. 0.25f turns 1280x960 into 320x240. */
fun scaled(scaleFactor: Float): (Resolution) -> Resolution = { input ->
    Resolution((input.width * scaleFactor).toInt(), (input.height * scaleFactor).toInt())
}
