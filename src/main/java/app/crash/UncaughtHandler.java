package app.crash;

/**
 * A crash handler that can decline a throwable and processes it with a timestamp.
 */
public interface UncaughtHandler {

    public boolean canHandle(Throwable ex);

    public void uncaughtException(long time, Thread t, Throwable ex);

}
