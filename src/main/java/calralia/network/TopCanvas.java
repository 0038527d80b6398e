/*
 * Keeps a list of overlays and repaints them in registration order on every draw. Adding or
 * removing an overlay requests a redraw through postInvalidate. The copy-on-write list lets
 * overlays change while onDraw is iterating it.
 */
package calralia.network;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import calralia.core.layout.OverlayDrawable;

/**
 * A transparent view above the element canvas. It draws the overlays registered with it, such as
 * interaction feedback, and nothing else.
 */
public class TopCanvas extends View {

	private List<OverlayDrawable> drawables = new CopyOnWriteArrayList<OverlayDrawable>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TopCanvas(Context context) {
		super(context);
	}

	public void addDrawable(OverlayDrawable drawable) {
		drawables.add(drawable);
		postInvalidate();
	}

	public void removeDrawable(OverlayDrawable drawable) {
		drawables.remove(drawable);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (OverlayDrawable drawable : drawables) {
			// The paint is reset for each overlay so one overlay's settings do not carry into the
			// next; the reset also clears anti-aliasing, so it is turned back on.
			paint.reset();
			paint.setAntiAlias(true);
			drawable.action(canvas, paint);
		}
	}
}
