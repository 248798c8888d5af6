/*
 * The same identity helper in the core package: decrypt returns its argument, and the class is
 * never instantiated.
 */
package com.bytedance.sdk.openadsdk.core.cache;

/** The project's string helper: it hands back the text it is given and decodes nothing. */
public final class StringFog {
    private StringFog() {
    }

    public static String decrypt(String value) {
        return value;
    }
}
