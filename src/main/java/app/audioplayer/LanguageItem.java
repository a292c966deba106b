package app.audioplayer;

/**
 * One row of the language lists: its code, its label, its index in the language table, and
 * whether it is installed.
 */
public class LanguageItem {
    public String code;
    public String label;
    public int index;
    public boolean installed;

    /**
     * The values are kept as given; nothing checks code or label for null.
     */
    public LanguageItem(String code, String label, int index, boolean installed) {
        this.code = code;
        this.label = label;
        this.index = index;
        this.installed = installed;
    }
}
