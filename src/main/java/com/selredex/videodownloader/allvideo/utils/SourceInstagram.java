/*
 * Applies a regular expression given by the caller to text and returns its first capture group.
 */
package com.selredex.videodownloader.allvideo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SourceInstagram {
    /**
     * The first group of the first match of regex in text, or "" when nothing matches.
     */
    public static String getURL(String text, String regex) {
        // The pattern is compiled on every call. A regex with no group makes group(1) throw.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.find() && matcher.group(1) != null) {
            return matcher.group(1);
        }
        return "";
    }
}
