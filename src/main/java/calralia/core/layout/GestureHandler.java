/*
 * Wraps the platform gesture detector around one GestureListener, and passes finger-up events that
 * the detector leaves unconsumed to that listener's onUp.
 */
package calralia.core.layout;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureHandler extends GestureDetector {
    private GestureListener listener;

    public GestureHandler(Context context, GestureListener handlerListener) {
        super(context, handlerListener, null, false);
        listener = handlerListener;
    }

    /**
     * The byte argument only selects this overload; its value is never read.
     */
    public GestureHandler(Context context, GestureListener handlerListener,
                          byte unused) {
        super(context, handlerListener);
        listener = handlerListener;
    }

    // Forwards an unconsumed ACTION_UP to the listener's onUp.
    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // The detector runs first, so onUp is reached only for up events it reports as unhandled.
        boolean handled = super.onTouchEvent(e);
        if (!handled) {
            if (action == MotionEvent.ACTION_UP) {
                handled = this.listener.onUp(e);
            }
        }
        return handled;
    }
}
