// Stand-in for Fotoapparat's selectors (io.fotoapparat is not served): a selector picks one of the
// options a camera offers, or null when it offers none that fits.
package io.fotoapparat.selector

enum class LensPosition { Back, Front }

/**
 * Only Off and Torch here; Fotoapparat's Flash also has On, Auto and AutoRedEye.
 */
enum class Flash { Off, Torch }

enum class FocusMode { ContinuousFocusPicture, Auto }

typealias LensPositionSelector = Iterable<LensPosition>.() -> LensPosition?
typealias FlashSelector = Iterable<Flash>.() -> Flash?
typealias FocusModeSelector = Iterable<FocusMode>.() -> FocusMode?

fun back(): LensPositionSelector = { firstOrNull { it == LensPosition.Back } }

fun torch(): FlashSelector = { firstOrNull { it == Flash.Torch } }

fun off(): FlashSelector = { firstOrNull { it == Flash.Off } }

fun continuousFocusPicture(): FocusModeSelector = { firstOrNull { it == FocusMode.ContinuousFocusPicture } }

/** The first of the selectors that selects something. */
fun <Input, Output> firstAvailable(vararg functions: Iterable<Input>.() -> Output?): Iterable<Input>.() -> Output? =
    { functions.asSequence().mapNotNull { it(this) }.firstOrNull() }
