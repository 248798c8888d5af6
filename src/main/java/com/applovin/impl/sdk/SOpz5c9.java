/*
 * A static identity function behind a private constructor; no instance is ever made.
 */
package com.applovin.impl.sdk;

/** The project's string helper: it hands back the text it is given and decodes nothing. */
public final class SOpz5c9 {
    private SOpz5c9() {
    }

    public static String SOpz5c9(String value) {
        return value;
    }
}
