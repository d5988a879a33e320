package app.plate.keyboard

/**
 * Keyboard panel visibility listener.
 */
interface VisibilityListener {
    /**
     * Called when the keyboard panel was shown or hide.
     *
     * @param visibility If the panel is shown, true, otherwise false.
     */
    fun onVisibilityChanged(visibility: Boolean)
}
