/*
 * Joins the tap, double-tap and scale callbacks into one listener type and adds onUp, which
 * GestureHandler calls.
 */
package calralia.core.layout;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public interface GestureListener  extends GestureDetector.OnDoubleTapListener,
    GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener{
	
	
	public boolean onUp(MotionEvent e);
}
