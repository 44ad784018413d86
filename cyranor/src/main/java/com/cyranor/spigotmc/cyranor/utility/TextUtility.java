package com.cyranor.spigotmc.cyranor.utility;

import java.util.Arrays;

/**
 * Utility for text formatting.
 */
public final class TextUtility {

    /**
     * Joins words as "a, b and c".
     * @param words Words to join
     * @return      Joined text
     */
    public static String readableJoin(String[] words) {
        return readableJoin("and", words);
    }

    /**
     * Joins words as "a, b and c" with the given word for "and".
     * @param and   Word put before the last word
     * @param words Words to join
     * @return      Joined text
     */
    public static String readableJoin(String and, String[] words) {
        if (words.length <= 1) {
            return String.join("", words);
        }
        return String.join(", ", Arrays.copyOf(words, words.length - 1)) + " " + and + " " + words[words.length - 1];
    }

    private TextUtility() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
