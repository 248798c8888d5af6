/*
 * Reads the locale from the resources' configuration, and falls back to the VM default when that
 * fails or gives null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** The locale the app's resources use; toString gives language_COUNTRY (for example en_US). */
public class LocaleInfo {

    private final Locale locale;

    private LocaleInfo(Locale locale) {
        this.locale = locale;
    }

    public static LocaleInfo from(Context context) {
        Locale locale = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, the configuration holds a list, and its first entry is the
                // primary locale.
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
        } catch (Exception ignored) {
            // fall back to the VM's default
        }
        return new LocaleInfo(locale != null ? locale : Locale.getDefault());
    }

    @Override
    public String toString() {
        String country = locale.getCountry();
        // A locale without a country gives only the language, for example "en".
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
