package app.net;

/**
 * Function that accepts provided value and not return anything
 */

interface ValueConsumer<V> {

    /**
     * Receives a task's result once AsyncExecutor has computed it.
     */
    void accept(V value);
}
