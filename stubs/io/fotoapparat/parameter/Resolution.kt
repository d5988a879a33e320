// Stand-in for Fotoapparat's picture size (io.fotoapparat is not served).
package io.fotoapparat.parameter

data class Resolution(@JvmField val width: Int, @JvmField val height: Int)
