/*
 * An immutable wrapper whose value is never null: a null passed to the constructor is stored as an
 * empty string, so isEmpty is true for both null and empty input.
 */
package unnamed;

import android.text.TextUtils;

/** The ad id value the game set with its consent (empty until it set one). */
public class ConsentState {

    private final String value;

    public ConsentState(String value) {
        this.value = value == null ? "" : value;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(value);
    }

    public String getValue() {
        return value;
    }
}
