// Platform stand-in: a log.
package kd.bos.logging;

public interface Log {

    void info(String message);
}
