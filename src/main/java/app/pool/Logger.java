/*
 * Offers static log overloads for a message plus up to three format arguments, and a flush method.
 * All of their bodies are empty.
 */
package app.pool;

/**
 * Tracing hooks that are disabled; every method does nothing.
 */
public final class Logger {

    private static final boolean ENABLED = false;
    private static final int MAX_TAG_LENGTH = 127;

    private Logger() {
    }

    /**
     * Cuts tags longer than 127 characters down to 126, so a 130-character tag keeps its first
     * 126.
     */
    private static String truncateTag(String tag) {
        if (tag.length() > MAX_TAG_LENGTH) {
            return tag.substring(0, MAX_TAG_LENGTH - 1);
        }

        return tag;
    }

    public static void log(String msg) {}

    public static void log(String format, Object obj) {}

    public static void log(String format, Object obj1, Object obj2) {}

    public static void log(String format, Object obj1, Object obj2, Object obj3) {}

    public static void flush() {}
}
