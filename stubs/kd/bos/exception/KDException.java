// Platform stand-in: the platform's unchecked exception, with an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {

    /**
     * The errorCode argument is dropped in this stub, whereas the platform's exception keeps it.
     */
    public KDException(Throwable cause, BosErrorCode errorCode, String message) {
        super(message, cause);
    }
}
