/*
 * Percent-encodes and decodes text like encodeURI and decodeURI, leaving ASCII letters, digits and
 * URI delimiters such as / ? & = as they are.
 */
package cn._273.framework.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 与 JS 的 encodeURI / decodeURI 对应的编解码
 */
public class UrlUtils {
    // encodeURI 不转义的字符
    private static final String URI_KEEP = ";,/?:@&=+$-_.!~*'()#";

    public static String encodeURI(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder();
        try {
            // Steps by code point, so a surrogate pair is encoded as one four-byte UTF-8 sequence.
            for (int i = 0; i < s.length(); ) {
                int cp = s.codePointAt(i);
                int n = Character.charCount(cp);
                if (cp < 128 && (Character.isLetterOrDigit(cp) || URI_KEEP.indexOf(cp) >= 0)) {
                    sb.append((char) cp);
                } else {
                    for (byte b : s.substring(i, i + n).getBytes("UTF-8")) {
                        // Masking gives the unsigned byte value, so é becomes %C3%A9 and a space
                        // becomes %20.
                        sb.append('%').append(String.format("%02X", b & 0xff));
                    }
                }
                i += n;
            }
        } catch (UnsupportedEncodingException e) {
            return s;
        }
        return sb.toString();
    }

    public static String decodeURI(String s) {
        if (s == null) return null;
        try {
            // "+" 在 encodeURI 中不转义，须保留
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // Malformed escapes make URLDecoder throw; the input is then returned as is.
            return s;
        }
    }
}
