package unnamed

import android.os.Bundle

class BundleBuilder(private val mBundle: Bundle) {
    /**
     * Add a key/value pair to the mapping
     *
     * @param key   A String
     * @param value An int
     * @return This same object for method chaining
     */
    fun putInt(key: String, value: Int): BundleBuilder {
        mBundle.putInt(key, value)
        return this
    }
    fun putLong(key: String, value: Long):  BundleBuilder {
        mBundle.putLong(key, value)
        return this
    }

    /**
     * Add a key/value pair to the mapping
     *
     * @param key   A String
     * @param value A String
     * @return This same object for method chaining
     */
    fun putString(key: String, value: String): BundleBuilder {
        mBundle.putString(key, value)
        return this
    }

    /**
     * Inserts all mappings from the given Bundle into this Bundle
     *
     * @param paramMap A Bundle, or null
     * @return This same object for method chaining
     */
    fun putAll(paramMap: Bundle?): BundleBuilder {
        if (paramMap != null) {
            mBundle.putAll(paramMap)
        }
        return this
    }

    /**
     * Get the mapping
     *
     * @return The mapping which was packaged
     */
    val bundle: Bundle
        get() = mBundle

    /** The finished mapping (the same Bundle as [bundle]). */
    fun build(): Bundle = mBundle

    /** Adds a duration in milliseconds. */
    fun putDuration(key: String, millis: Long): BundleBuilder = putLong(key, millis)
}
