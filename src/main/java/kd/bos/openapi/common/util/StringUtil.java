/*
 * Checks text for presence: null and "" count as empty, a blank " " does not.
 */
package kd.bos.openapi.common.util;

public class StringUtil {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
