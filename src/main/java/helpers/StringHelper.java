package helpers;

import com.belritix.smartlib.helpers.Global;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: box label names to resource names, entity decoding, number rounding and hex
 * conversions.
 */
public class StringHelper {

    private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos);");

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The string resource name of a box label: "{CLSID-LBL-RT-SINCE-THE}" gives
     * "CLSID_LBL_RT_SINCE_THE". The braces are dropped and every character that cannot stand in a
     * resource name becomes '_'. Null gives null.
     */
    public static String clsidToResName(String clsid) {
        if (clsid == null) {
            return null;
        }
        String name = clsid.trim();
        if (name.startsWith("{") && name.endsWith("}")) {
            name = name.substring(1, name.length() - 1);
        }
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    /**
     * Decodes the XML/HTML character references the box leaves in texts it relays (track titles,
     * artists, albums): &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; and numeric ones. Other
     * text is kept as it is; null gives null.
     */
    public static String decode(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        Matcher m = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String entity = m.group(1);
            String replacement;
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                replacement = fromCodePoint(entity.substring(2), 16, m.group(0));
            } else if (entity.startsWith("#")) {
                replacement = fromCodePoint(entity.substring(1), 10, m.group(0));
            } else if (entity.equals("amp")) {
                replacement = "&";
            } else if (entity.equals("lt")) {
                replacement = "<";
            } else if (entity.equals("gt")) {
                replacement = ">";
            } else if (entity.equals("quot")) {
                replacement = "\"";
            } else {
                replacement = "'";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The character of a numeric reference, or the reference itself when it names no code point.
     */
    private static String fromCodePoint(String digits, int radix, String original) {
        try {
            return new String(Character.toChars(Integer.parseInt(digits, radix)));
        } catch (IllegalArgumentException e) {
            return original;
        }
    }

    /**
     * A temperature or percentage for display, to one decimal (see Global.Round).
     */
    public static String round(float value) {
        return Global.Round(value, "1");
    }

    /**
     * "FF8000" gives {0xFF, 0x80, 0x00}. Two hex digits per byte; a last odd digit is ignored.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return data;
    }

    /**
     * {0x04, 0xA2} gives "04A2" (upper case, two digits per byte). Null gives null.
     */
    public static String ConvertHexByteArrayToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
