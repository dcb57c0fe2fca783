// Platform stand-in: error codes.
package kd.bos.exception;

public class BosErrorCode {

    public static final BosErrorCode systemError = new BosErrorCode();
}
