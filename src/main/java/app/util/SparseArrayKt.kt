/*
 * Iterates a SparseArray's values in index order and reads size() again on every hasNext call
 * instead of caching it.
 */
package app.util

import android.util.SparseArray

fun <T> SparseArray<T>.valueIterator(): Iterator<T> {
    return object : Iterator<T> {
        private var index = 0
        override fun hasNext(): Boolean {
            return index < size()
        }

        override fun next(): T {
            return valueAt(index++)
        }

    }
}
