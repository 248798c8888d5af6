// Stand-in for AppLovin MAX's com.applovin.mediation.MaxError (a load or display error).
package com.applovin.mediation;

/**
 * Only a code and a message; the real MaxError has more getters.
 */
public interface MaxError {
    int getCode();

    String getMessage();
}
