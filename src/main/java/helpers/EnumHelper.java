package helpers;

/**
 * Reads back enum constants from the text their toString() gives (the clsid or code the box and the
 * database use).
 */
public class EnumHelper {

    /**
     * The constant of enumType whose toString() equals text, or null when text is null or no
     * constant has that text. Where two constants share a text, the first declared wins.
     */
    public static <T extends Enum<T>> T getEnumFromString(Class<T> enumType, String text) {
        if (enumType == null || text == null) {
            return null;
        }
        for (T constant : enumType.getEnumConstants()) {
            if (text.equals(constant.toString())) {
                return constant;
            }
        }
        return null;
    }
}
