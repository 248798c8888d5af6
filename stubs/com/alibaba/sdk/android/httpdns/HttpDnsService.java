// Stand-in for Alibaba Cloud HTTPDNS SDK's HttpDnsService: resolves hosts in the background (through the system resolver) and answers from its cache.
package com.alibaba.sdk.android.httpdns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Resolves each host through the system resolver with InetAddress.getAllByName, where the real SDK
 * queries Alibaba Cloud's HTTPDNS servers over the network. Cached addresses live only in memory
 * and expire after one fixed minute, rather than following the TTL that each HTTPDNS answer
 * carries.
 */
public class HttpDnsService {
    private static final long TTL_MILLIS = 60_000L;

    private final InitConfig config;
    private final boolean enabled;
    private final Map<String, Entry> cache = new ConcurrentHashMap<>();
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "httpdns-resolver");
        thread.setDaemon(true);
        return thread;
    });

    HttpDnsService(InitConfig config, boolean enabled) {
        this.config = config;
        this.enabled = enabled;
    }

    /** Starts resolving the hosts in the background; empty or null hosts are skipped. */
    public void setPreResolveHosts(ArrayList<String> hosts, RequestIpType type) {
        // The type argument is ignored: the stub takes whatever address families the system
        // resolver returns, while the real SDK resolves the families the type names.
        if (hosts == null) {
            return;
        }
        for (String host : hosts) {
            if (host != null && !host.isEmpty()) {
                resolveInBackground(host);
            }
        }
    }

    /**
     * The cached address of the host, or null when none is cached yet (a background resolution
     * starts then). An expired address is returned only if the config allows expired addresses.
     */
    public String getIpByHostAsync(String host) {
        if (!enabled || host == null || host.isEmpty()) {
            return null;
        }
        Entry entry = cache.get(host);
        if (entry == null) {
            resolveInBackground(host);
            return null;
        }
        if (System.currentTimeMillis() - entry.resolvedAt > TTL_MILLIS) {
            resolveInBackground(host);
            return config.enableExpiredIp ? entry.ip : null;
        }
        return entry.ip;
    }

    private void resolveInBackground(String host) {
        if (!enabled || !pending.add(host)) {
            return;
        }
        executor.execute(() -> {
            try {
                Future<InetAddress[]> lookup = executor.submit(() -> InetAddress.getAllByName(host));
                InetAddress[] addresses = lookup.get(config.timeoutMillis, TimeUnit.MILLISECONDS);
                String ip = pick(addresses);
                if (ip != null) {
                    cache.put(host, new Entry(ip, System.currentTimeMillis()));
                }
            } catch (Exception e) {
                // Unresolvable or too slow: nothing is cached, callers fall back to their own resolver.
            } finally {
                pending.remove(host);
            }
        });
    }

    // IPv4 first, as the "both" request type answers with either family.
    private static String pick(InetAddress[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        for (InetAddress address : addresses) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return addresses[0].getHostAddress();
    }

    private static final class Entry {
        final String ip;
        final long resolvedAt;

        Entry(String ip, long resolvedAt) {
            this.ip = ip;
            this.resolvedAt = resolvedAt;
        }
    }
}
