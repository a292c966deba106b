package util;

/**
 * Builds the preference keys the players read, such as "URL" + "0000".
 */
public class PrefKeys {

    /**
     * Plain concatenation: a null part becomes "null", so combine("URL", null) gives "URLnull".
     */
    public static String combine(String prefix, String suffix) {
        return prefix + suffix;
    }
}
