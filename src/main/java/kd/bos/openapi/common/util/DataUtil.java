/*
 * Converts loose values to long without throwing.
 */
package kd.bos.openapi.common.util;

public class DataUtil {

    /** The value as a long, or 0 where it is no number. */
    public static long l(Object value) {
        try {
            // null becomes the text "null" and so 0; " 12 " trims to 12, while "1.5" or a number
            // past Long.MAX_VALUE fails parsing and gives 0.
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
