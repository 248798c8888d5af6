/*
 * Defines numbered errors as shared instances. Each ErrorCode pairs an integer code with a message
 * that is reported through label. The companion creates one instance per code during
 * initialisation and hands it out through getter functions, and for four of the codes also through
 * properties, so callers always receive the same object for a given code.
 */
package unnamed

import com.bytedance.sdk.openadsdk.core.cache.StringFog

/**
 * Code and message come in through the constructor; message is private and reachable only through
 * label or toString.
 */
open class ErrorCode(override val code: Int, private val message: String) : Described {


    override val label: String
        get() = message

    /**
     * Joins decoded literal pieces with code and label and closes with a brace. Both values are
     * read on each call, so a subclass that overrides label changes this text too.
     */
    override fun toString(): String {
        return StringFog.decrypt("") +
                code +
                StringFog.decrypt("") +
                label +
                StringFog.decrypt("") + "}"
    }

    companion object {

        /**
         * Every code here is negative, and each value is set once at class initialisation and
         * never replaced. Within this companion, comparing instances by identity therefore gives
         * the same answer as comparing them by code.
         */
        private val ERROR_11001: ErrorCode = ErrorCode(-11001, StringFog.decrypt(""))

        private val ERROR_11006: ErrorCode = ErrorCode(-11006, StringFog.decrypt(""))

        private val ERROR_11002: ErrorCode = ErrorCode(-11002, StringFog.decrypt(""))

        private val ERROR_11003: ErrorCode = ErrorCode(-11003, StringFog.decrypt(""))

        private val ERROR_11004: ErrorCode = ErrorCode(-11004, StringFog.decrypt(""))

        private val ERROR_11012: ErrorCode = ErrorCode(-11012, StringFog.decrypt(""))

        private val ERROR_11005: ErrorCode = ErrorCode(-11005, StringFog.decrypt(""))

        private val ERROR_11007: ErrorCode = ErrorCode(-11007, StringFog.decrypt(""))

        private val ERROR_11008: ErrorCode = ErrorCode(-11008, StringFog.decrypt(""))

        private val ERROR_11009: ErrorCode = ErrorCode(-11009, StringFog.decrypt(""))

        private val ERROR_11010: ErrorCode = ErrorCode(-11010, StringFog.decrypt(""))

        private val ERROR_11011: ErrorCode = ErrorCode(-11011, StringFog.decrypt(""))

        fun getError11001(): ErrorCode {
            return ERROR_11001
        }

        fun getError11007(): ErrorCode {
            return ERROR_11007
        }

        fun getError11012(): ErrorCode {
            return ERROR_11012
        }

        fun getError11002(): ErrorCode {
            return ERROR_11002
        }

        fun getError11011(): ErrorCode {
            return ERROR_11011
        }

        fun getError11008(): ErrorCode {
            return ERROR_11008
        }

        fun getError11009(): ErrorCode {
            return ERROR_11009
        }

        fun getError11006(): ErrorCode {
            return ERROR_11006
        }

        fun getError11004(): ErrorCode {
            return ERROR_11004
        }

        fun getError11003(): ErrorCode {
            return ERROR_11003
        }

        fun getError11010(): ErrorCode {
            return ERROR_11010
        }

        fun getError11005(): ErrorCode {
            return ERROR_11005
        }

        // Property forms of the same errors, as the load and show paths read them.
        @get:JvmName("error11003Value")
        val error11003: ErrorCode get() = ERROR_11003

        /**
         * Each property gets a renamed JVM getter because its default getter name would collide
         * with the matching getErrorNNNNN function above, which is a compile error.
         */
        @get:JvmName("error11005Value")
        val error11005: ErrorCode get() = ERROR_11005

        @get:JvmName("error11008Value")
        val error11008: ErrorCode get() = ERROR_11008

        @get:JvmName("error11011Value")
        val error11011: ErrorCode get() = ERROR_11011
    }
}
