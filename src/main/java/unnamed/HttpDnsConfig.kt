/*
 * Reads the HTTPDNS credentials from Java system properties, giving an empty string instead of
 * null.
 */
package unnamed

/**
 * Credentials of the HTTPDNS account, read from the settings (Java system properties)
 * `httpdns.account` and `httpdns.secret`; empty when not set.
 */
object HttpDnsConfig {
    private const val ACCOUNT_PROPERTY = "httpdns.account"
    private const val SECRET_PROPERTY = "httpdns.secret"

    fun getAccountId(): String = System.getProperty(ACCOUNT_PROPERTY).orEmpty()

    fun getSecretKey(): String = System.getProperty(SECRET_PROPERTY).orEmpty()
}
