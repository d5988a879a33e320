/*
 * A single callback that the range watchers call after each check of their range.
 */
package ui.callback

/**
 * Told by the range input watchers each time the range they watch was checked.
 */
interface CheckCallback {
    fun onCheck()
}
