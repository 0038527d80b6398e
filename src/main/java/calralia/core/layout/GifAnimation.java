/*
 * Plays a decoded GIF by swapping this image's bitmap through the frame list. The constructor
 * decodes the stream and shows frame 0. start builds a single Timer: its ticks call nextFrame, its
 * interval is re-read from the current frame's delay, and stopping it returns the image to the
 * first frame. Each frame change is announced to weakly held listeners, and the result of that
 * dispatch is what the tick returns.
 */
package calralia.core.layout;

import java.io.InputStream;
import java.util.Vector;

import calralia.Defaults;
import calralia.Timer;
import calralia.event.Dispatcher;
import calralia.event.Event;
import calralia.event.WeakListener;
import calralia.network.ImageUI;

public final class GifAnimation extends DrawableImage
{
    private Vector<LinkRouter> frames;
    private int frameCount;
    private int currentFrame;
    private Dispatcher<Event> eventDispatcher;
    private Timer timer;

    public GifAnimation(final InputStream inputStream) {
        this.currentFrame = 0;
        this.eventDispatcher = new Dispatcher<Event>();
        final GifDecoder gifDecoder = new GifDecoder();
        // A format error and a stream with no frames are both rejected, so frames is never
        // empty afterwards.
        if (gifDecoder.decode(inputStream) == GifDecoder.STATUS_FORMAT_ERROR) {
            throw new IllegalArgumentException("Gif decode error");
        }
        if ((this.frameCount = gifDecoder.getFrameCount()) <= 0) {
            throw new IllegalArgumentException("Gif decode error");
        }
        this.frames = gifDecoder.getFrames();
        this.showFirstFrame();
    }

    public final boolean nextFrame() {
        // The index wraps around: with 3 frames, index 2 goes to 0. The constructor guarantees
        // frameCount is at least 1, so the modulo never divides by zero.
        this.currentFrame = (this.currentFrame + 1) % this.frameCount;
        this.setBitmap(this.frames.get(this.currentFrame).image);
        // With no listener this returns false without firing an event; onTime passes this value
        // back to the Timer.
        return this.eventDispatcher.hasListener() && this.eventDispatcher.fireEvent(new Event(this, "gif frame changed"));
    }

    public final void showFirstFrame() {
        this.currentFrame = 0;
        this.setBitmap(this.frames.get(this.currentFrame).image);
    }

    public final WeakListener<Event> addFrameListener(final ImageUI imageUI) {
        return this.eventDispatcher.addWeakListener(imageUI);
    }

    public final void removeFrameListener(final WeakListener<Event> weakListener) {
        this.eventDispatcher.removeListener(weakListener);
    }

    final int getFrameDelay() {
        // The frame's delay, raised to at least
        // Defaults.TIMER_INTERVAL_MIN.
        return Math.max(Defaults.TIMER_INTERVAL_MIN, this.frames.get(this.currentFrame).delay);
    }

    public final boolean isAnimated() {
        return this.frameCount > 1;
    }

    public final void start() {
        // A running timer is left alone, so repeated start calls don't restart it. A stopped timer
        // is reused rather than rebuilt.
        if (this.timer != null && this.timer.isRunning()) {
            return;
        }
        if (this.timer == null) {
            // The delay given here belongs only to the current frame; getInterval is overridden to
            // report the delay of whichever frame is current at each tick.
            this.timer = new Timer(this.getFrameDelay(), 0) {
                @Override
                public final boolean onTime() {
                    return GifAnimation.this.nextFrame();
                }

                @Override
                public final void onStop() {
                    super.onStop();
                    GifAnimation.this.showFirstFrame();
                }

                @Override
                public final int getInterval() {
                    return GifAnimation.this.getFrameDelay();
                }
            };
        }
        this.timer.start();
    }
}
