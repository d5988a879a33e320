/*
 * Removes in place every element matching a predicate, returning true if any was removed.
 */
package app.extensions

import java.util.AbstractCollection

inline fun <E> AbstractCollection<E>.removeBy(f: (E) -> Boolean): Boolean {
    val iterator = iterator()
    var modified = false
    while (iterator.hasNext()) {
        if (f(iterator.next())) {
            // Removing through the iterator keeps the ongoing traversal valid while the collection
            // shrinks.
            iterator.remove()
            modified = true
        }
    }
    return modified
}
