// Stand-in for Alibaba Cloud HTTPDNS SDK's RequestIpType: which address families to resolve.
package com.alibaba.sdk.android.httpdns;

/**
 * Only both exists here; the real SDK also has v4 and v6.
 */
public enum RequestIpType {
    both
}
