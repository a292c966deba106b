package app.splitinstall;

import android.content.Context;

import java.util.Locale;

/**
 * Formats locales into split-name strings.
 */
public final class LocaleFormatter {
    public final Context context;

    public LocaleFormatter(final Context context) {
        this.context = context;
    }

    /** Formats a locale as "language" or "language_COUNTRY". */
    public static String formatLocale(final Locale locale) {
        final String language = locale.getLanguage();
        final String s2 = String.valueOf(language);
        String country;
        // A locale with no country yields only the language, for example "en"; with a country it
        // yields "en_US".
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
        final String s3 = String.valueOf(country);
        String concat;
        if (s3.length() != 0) {
            concat = s2.concat(s3);
        } else {
            concat = new String(s2);
        }
        return concat;
    }

}
