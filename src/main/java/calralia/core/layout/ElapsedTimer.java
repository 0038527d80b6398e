/*
 * Measures the milliseconds passed since construction with System.currentTimeMillis; paused starts
 * true, so the constructor always records the start and clears the flag.
 */
package calralia.core.layout;

public final class ElapsedTimer {
    private long startTime;
    private boolean paused = true;

    public ElapsedTimer() {
        if (paused) {
            startTime = System.currentTimeMillis();
            paused = false;
        }
    }

    public final long elapsed() {
        if (paused)
            return 0L;
        return System.currentTimeMillis() - startTime;
    }
}
