/*
 * Builds a locale tag from a locale's language, with an underscore and the country appended when
 * the country is present; the static method does not read the stored context.
 */
package app.splitinstall;

import android.content.Context;

import java.util.Locale;

public final class LocaleFormatter {
    public final Context context;

    public LocaleFormatter(final Context context) {
        this.context = context;
    }

    /** Formats a locale as "language" or "language_COUNTRY". */
    public static String formatLocale(final Locale locale) {
        final String language = locale.getLanguage();
        final String prefix = String.valueOf(language);
        String country;
        // A locale with language "en" and country "US" yields "en_US"; one with no country, such
        // as "fr", yields "fr" alone.
        if (locale.getCountry().isEmpty()) {
            country = "";
        } else {
            country = String.valueOf(locale.getCountry());
            if (country.length() != 0) {
                country = "_".concat(country);
            } else {
                country = new String("_");
            }
        }
        final String suffix = String.valueOf(country);
        String formatted;
        if (suffix.length() != 0) {
            formatted = prefix.concat(suffix);
        } else {
            formatted = new String(prefix);
        }
        return formatted;
    }

}
