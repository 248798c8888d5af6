/*
 * The contract for a persistent int store: a read with a default, and a write.
 */
package unnamed

/** A persistent int store (the prefetcher keeps its version marks in it). */
interface KeyValueStore {
    fun getInt(key: String, defaultValue: Int): Int

    fun putInt(key: String, value: Int)
}
