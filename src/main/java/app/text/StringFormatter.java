package app.text;

/**
 * String building helpers shared by several classes.
 */
public final class StringFormatter {
    /** Returns prefix followed by the decimal value, e.g. concat(5, "n=") gives "n=5". */
    public static String concat(int value, String prefix) {
        // A null prefix appears as "null", e.g. "null5".
        return prefix + value;
    }

    /** Returns prefix, first, middle, second: format(1, 2, "what=", " extra=") gives "what=1 extra=2". */
    public static String format(int first, int second, String prefix, String middle) {
        // Null prefix or middle parts appear as "null".
        return prefix + first + middle + second;
    }
}
