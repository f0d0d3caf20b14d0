package com.dorbeza.specialsection;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("TryWithIdenticalCatches")
public class TextUtil {
    /**
     * Null and empty input come back unchanged. Only the first character is upper-cased and the
     * rest is kept as is.
     */
    public static String capitalize(String instring) {
        return TextUtils.isEmpty(instring) ? instring : instring.substring(0, 1).toUpperCase() + instring.substring(1);
    }

    /**
     * An out-of-range pos returns s unchanged rather than throwing.
     */
    public static String replaceCharAt(String s, int pos, char c) {
        StringBuilder buf = new StringBuilder(s);
        try {
            buf.setCharAt(pos, c);
            // could throw an out-of-bounds exception
        } catch (IndexOutOfBoundsException ignored) {}
        return buf.toString();
    }

    /**
     * Replaces straight double quotes with curly ones, alternating opening and closing and
     * starting with opening. In `"a" "b"` the quotes become open, close, open, close. With an odd
     * count, the last quote stays an opening one. Each replacement keeps the length, so i stays
     * valid.
     */
    public static String curlQuotes(String instring) {
        int ldquo = 8220;
        int rdquo = 8221;
        int quote = ldquo;
        for (int i = 0; i < instring.length(); i++) {
            if (instring.charAt(i) == '"') {
                instring = replaceCharAt(instring, i, (char) quote);
                if (quote == ldquo) {
                    quote = rdquo;
                } else {
                    quote = ldquo;
                }

            }
        }

        return instring;
    }

    /**
     * An empty list gives "". The delimiter goes only between elements, so [a, b] with ", " gives
     * "a, b".
     */
    public static String join(ArrayList<String> parts, String delimiter) {
        int strarraylength = parts.size();
        if (strarraylength == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(parts.get(0));

        for (int i = 1; i < strarraylength; i++) {
            sb.append(delimiter);
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /**
     * strips HTML from a given string
     *
     * @param instring a given string
     * @return string with HTML stripped out
     */
    public static String stripHTML(String instring) {
        // Each pass removes one "<...>" span. If a pass does not shrink the string, including when
        // pull throws, the loop stops. A leftover "<" cannot loop forever.
        while (instring.contains("<")) {
            String pulled = instring;
            try {
                pulled = pull(instring);
            } catch (Exception e) {

            }
            // stop once no further tag can be removed
            if (pulled.length() >= instring.length()) {
                break;
            }
            instring = pulled;
        }
        // Drops any ">" that had no matching "<".
        return instring.replace(">", "");
    }

    /**
     * Helper method to strip HTML
     *
     * @param input given string to strip HTML from
     * @return a pulled apart string (no HTML!)
     */
    public static String pull(String input) {
        // Both positions are end indexes just past the match. For "a<b>c", startPos is 2 and
        // endPos is 4, so the result is "a" + "c".
        DecoderString ds = new DecoderString(input);
        int startPos = ds.matchToString("<");
        int endPos = ds.matchToString(">");
        if (endPos != -1) {
            input = input.substring(0, startPos - 1) + input.substring(endPos, input.length());
        }
        return input;

    }

    /**
     * Inner DecoderString class used to pull apart a string
     *
     * @link #pull(String) pull()
     */
    public static class DecoderString {
        private String string;

        public DecoderString(String orig) {
            string = orig;
        }

        public String getString() {
            return string;
        }

        /**
         * Match to start until the first appearance of a given string.
         *
         * @param search - string to be matched to
         * @return end index of the first match, or -1
         */
        @SuppressWarnings("unused")
        public int matchToString(String search) {
            // search is compiled as a regex, so metacharacters are interpreted. "<" and ">" match
            // literally.
            Pattern pattern = Pattern.compile(search);
            Matcher matcher = pattern.matcher(string);
            if (matcher.find()) {
                return matcher.end();
            } else {
                return -1;
            }
        }

        /**
         * Match to start until the first appearance of a given string.
         *
         * @param search - string to be matched to
         * @param from   - not used
         * @return end index of the first match, or -1
         */
        public int matchToString(String search, @SuppressWarnings("SameParameterValue") int from) {
            Pattern pattern = Pattern.compile(search);
            Matcher matcher = pattern.matcher(string);
            if (matcher.find()) {
                return matcher.end();
            } else {
                return -1;
            }
        }
    }

    public static boolean isEmailValid(String email) {
        // Null or empty input returns false before any pattern match.
        return !(email == null || TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
