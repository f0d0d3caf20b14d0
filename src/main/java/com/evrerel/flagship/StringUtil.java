/*
 * Provides a single static helper that title-cases the first character after each space.
 */
package com.evrerel.flagship;

public class StringUtil {
    /**
     * Capitalizes the first letter of every space-separated word in the string.
     */
    public static String capitalizeWords(String str) {
        if (str == null) {
            return null;
        }

        final int len = str.length();
        final StringBuffer buffer = new StringBuffer(len);
        boolean capitalizeNext = true;
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);

            // Only the space character resets capitalization, so "a\tb" becomes "A\tb" while
            // "hello  world" becomes "Hello  World"; null returns null and "" returns "".
            if (ch == ' ') {
                capitalizeNext = true;
                buffer.append(ch);
            } else if (capitalizeNext) {
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

}
