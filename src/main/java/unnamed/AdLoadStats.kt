package unnamed

/** Ad-load statistics the prefetch server reports back. */
object AdLoadStats {
    /** When the server last saw an ad load, in milliseconds since the epoch (0 = never). */
    @Volatile
    var lastLoadTime: Long = 0L
}
