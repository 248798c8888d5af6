/*
 * Groups two singletons that callers reach through cipher() and getStats(). UnitIdCipher turns a
 * string into Base64 text bound to an ad unit id, and turns that text back. Stats keeps one
 * ImpressionLimiter for each application context. Tracker feeds clicks and impressions into that
 * limiter through limiterOrNull, and reportRule asks the same limiter whether a placement is
 * blocked. Counts and checks therefore hit one instance for as long as the application context
 * stays the same. The limiter and owner fields are replaced only inside the synchronized limiter
 * method.
 */
package unnamed

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The ad layer's cipher for network unit ids, and the click/impression statistics that feed the
 * impression limiter.
 */
object CipherUtil {

    fun cipher(): UnitIdCipher = UnitIdCipher

    /**
     * Stats is a singleton, so every caller shares its network names, its limiter and its click
     * total.
     */
    fun getStats(): Stats = Stats

    /**
     * AES-128/GCM (authenticated, 128-bit tag). The key is the first 16 bytes of SHA-256 over the ad
     * unit id; the text is Base64 (no wrap) of a random 12-byte nonce followed by the cipher text and tag.
     */
    object UnitIdCipher {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
        private val random = SecureRandom()

        /**
         * The same id always gives the same key, so decrypt must get exactly the ad unit id that
         * encrypt used. SHA-256 yields 32 bytes and only the first 16 are kept, which makes an
         * AES-128 key.
         */
        private fun keyFor(adUnitId: String): SecretKeySpec {
            val hash = MessageDigest.getInstance("SHA-256").digest(adUnitId.toByteArray(Charsets.UTF_8))
            return SecretKeySpec(hash.copyOf(16), "AES")
        }

        /** Encrypts [plain] for the ad unit [adUnitId]. */
        fun encrypt(adUnitId: String, plain: String): String {
            // A fresh nonce on each call means the same plain text encrypts to different outputs
            // each time. The nonce is stored in the clear at the front so that decrypt can read it
            // back.
            val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, keyFor(adUnitId), GCMParameterSpec(TAG_BITS, iv))
            val body = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
            // The decoded bytes are 12 nonce bytes, then cipher text as long as the UTF-8 input,
            // then a 16-byte tag. For example, a 5-byte input becomes 12 + 5 + 16 = 33 bytes,
            // which is 44 Base64 characters.
            return Base64.encodeToString(iv + body, Base64.NO_WRAP)
        }

        /** Decrypts [value] for the ad unit [adUnitId]; null when it is not a text encrypted for that unit (or was altered). */
        fun decrypt(adUnitId: String, value: String): String? {
            return try {
                val data = Base64.decode(value, Base64.NO_WRAP)
                // The shortest valid input is 28 bytes: 12 nonce bytes plus a 16-byte tag, with an
                // empty plain text. Anything shorter cannot hold a tag, so it is turned away
                // before a cipher is built.
                if (data.size < IV_SIZE + TAG_BITS / 8) return null
                val cipher = Cipher.getInstance(TRANSFORMATION)
                // The nonce is read in place from the first 12 bytes. The rest, cipher text plus
                // tag, goes to doFinal, which checks the tag and throws on a wrong key or changed
                // bytes.
                cipher.init(Cipher.DECRYPT_MODE, keyFor(adUnitId), GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE))
                String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Click and impression counts per placement (for the networks [primaryNetwork] and
     * [secondaryNetwork]), kept in the [ImpressionLimiter], which [reportRule] runs with a
     * placement's config rule.
     */
    object Stats {
        /** The networks whose clicks and impressions are counted (normalised names). */
        @Volatile
        var primaryNetwork: String = ""

        /**
         * Volatile like primaryNetwork, so a write on one thread is seen by readers on any other.
         */
        @Volatile
        var secondaryNetwork: String = ""

        /**
         * Written together with owner inside the synchronized limiter(), so the two are replaced
         * as a pair.
         */
        private var limiter: ImpressionLimiter? = null
        private var owner: Context? = null

        val tracker: Tracker get() = Tracker

        /** The limiter of the application [context] belongs to. */
        @Synchronized
        fun limiter(context: Context): ImpressionLimiter {
            // Keying on the application context means calls from different activities of one app
            // share a single limiter. If applicationContext is null, the given context is used as
            // it is.
            val app = context.applicationContext ?: context
            val current = limiter
            // The owner is compared by identity, not equals. A different application context drops
            // the old limiter, and its counts with it, and builds a new one.
            if (current != null && owner === app) return current
            return ImpressionLimiter(app).also { limiter = it; owner = app }
        }

        /**
         * Without an SDK context, this falls back to the last limiter made. That is null until
         * limiter() has run once, and while it is null Tracker's counts reach no limiter.
         */
        private fun limiterOrNull(): ImpressionLimiter? =
            if (AdLog.hasContext()) limiter(AdLog.getContext()) else limiter

        /** Runs the limiter for [placement] with its [rule]; returns its state (0 free, 2 blocked). */
        @Synchronized
        fun reportRule(context: Context, placement: String, rule: RemoteConfig.ConfigRule): Int {
            // This method holds the same lock on Stats as limiter(), so no limiter swap can happen
            // between the lookup and the check.
            val state = limiter(context).checkImpressionLimit(placement, rule)
            AdLog.log("limiter state $state for $placement")
            return state
        }

        /** Persists a note about an event that was not counted (for example one from another network). */
        fun store(key: String, value: String) {
            Logger.set(key, value)
            AdLog.log("stats note $key=$value")
        }

        /** Counts clicks and impressions into the limiter. */
        object Tracker {
            private val clickTotal = AtomicInteger()

            fun recordClick(placement: String, network: String) {
                // The run-wide total grows even when no limiter exists, so totalClicks can exceed
                // the clicks the limiter saw.
                clickTotal.incrementAndGet()
                limiterOrNull()?.recordClick(placement)
                AdLog.log("click counted for $placement ($network)")
            }

            fun recordImpression(placement: String, network: String) {
                limiterOrNull()?.recordImpression(placement)
                AdLog.log("impression counted for $placement ($network)")
            }

            /** Clicks counted in this run, over all placements. */
            val totalClicks: Int get() = clickTotal.get()
        }
    }
}
