package app.support;

import java.io.File;

/* Stand-in for the libraries' helpers: a null check and a file's name without its extension. */
public class Utils {
    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }

    public static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
