/*
 * Resolves hostnames for OkHttp through the HttpDns service and uses the system resolver when that
 * service has no address. initHttpDns must run before any lookup. It creates the shared service
 * from the account id and secret key, then asks it to pre-resolve one host read from the stored
 * config. lookup dereferences that service with !! and throws NullPointerException if initHttpDns
 * has not set it. getOrCreate lazily creates one resolver instance and shares it.
 */
package unnamed

import android.content.Context
import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.HttpDnsService
import com.alibaba.sdk.android.httpdns.InitConfig
import com.alibaba.sdk.android.httpdns.RequestIpType
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Arrays
import okhttp3.Dns

class HttpDnsResolver private constructor(context: Context) : Dns {

    private val systemDns = Dns.SYSTEM

    companion object {
        private var httpDnsService: HttpDnsService? = null

        private var instance: HttpDnsResolver? = null

        @JvmStatic
        fun initHttpDns(context: Context) {
            val accountId = HttpDnsConfig.getAccountId()
            InitConfig.Builder()
                .setEnableHttps(true)
                .setTimeout(10000)
                .setEnableCacheIp(true)
                .setEnableExpiredIp(true)
                .setEnableHttps(true)
                .buildFor(accountId)
            val config = ConfigStore.getConfig(context)
            val host = config?.optString(StringFog.decrypt(""))
            AdLog.i(StringFog.decrypt("") + host + " ", StringFog.decrypt(""))

            httpDnsService = HttpDns.getService(
                context,
                accountId,
                HttpDnsConfig.getSecretKey()
            )
            val hostsToPreload = ArrayList(Arrays.asList(host))
            // RequestIpType.both asks the service to pre-resolve IPv4 and IPv6 addresses for the
            // configured host.
            httpDnsService!!.setPreResolveHosts(hostsToPreload, RequestIpType.both)
        }

        @JvmStatic
        fun getOrCreate(context: Context): HttpDnsResolver? {
            if (instance == null) {
                // Only the first call creates the resolver, and later calls return that same
                // instance whatever context they pass.
                instance = HttpDnsResolver(context)
            }
            return instance
        }
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        AdLog.i(StringFog.decrypt("") + hostname, StringFog.decrypt(""))
        val ip = httpDnsService!!.getIpByHostAsync(hostname)
        return if (ip == null) {
            AdLog.e(StringFog.decrypt(""), StringFog.decrypt(""))
            // When the service returns no IP, the lookup is handed to Dns.SYSTEM so the request
            // can still connect.
            systemDns.lookup(hostname)
        } else {
            val inetAddresses = InetAddress.getAllByName(ip).toList<InetAddress>()
            AdLog.i(
                StringFog.decrypt("") + hostname + StringFog.decrypt("") + inetAddresses,
                StringFog.decrypt("")
            )
            inetAddresses
        }
    }

}
