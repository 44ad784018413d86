package com.cyranor.spigotmc.cyranor;

/**
 * Library wide state shared by the plugins that shade it in.
 */
public final class Cyranor {

    private static boolean debug;

    /**
     * Sets whether exceptions are logged with their stack trace
     * @param debug Debug mode
     */
    public static void setDebug(boolean debug) {
        Cyranor.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    private Cyranor() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
