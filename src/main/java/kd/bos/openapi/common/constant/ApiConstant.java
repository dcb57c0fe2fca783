/*
 * Holds a shared message text; the tests expect a failed operation's error to begin with it.
 */
package kd.bos.openapi.common.constant;

public class ApiConstant {

    // 操作失败
    public static final String OPERATIONFALSEMESSAGE = "操作失败";
}
