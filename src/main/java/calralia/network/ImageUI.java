/*
 * Shows an element's image. measure fetches the image for the current data (the key) from
 * ImageCache, subscribes to and starts an animated GIF once per new image, and sets the measured
 * size to the image's natural size. onDrawBody and intersect then reuse that size. GIF frames
 * arrive through beforeEvent and onEvent, which only repaint the host's bounds on its ZoomCanvas.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;

import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.core.layout.GifAnimation;
import calralia.core.layout.ImageCache;
import calralia.core.layout.ZoomCanvas;
import calralia.event.Event;
import calralia.event.IListener;

/**
 * Draws the image that ImageCache gives for its data (the image key) at the image's size, with the
 * top left corner at its location. An animated GIF is started, and each frame repaints the host
 * element's area.
 */
public class ImageUI extends UI<Object> implements IListener<Event> {

	private ElementUI<?> host;
	private IImage image;

	public ImageUI(ElementUI<?> host) {
		// The host supplies the selection border style, the paint reset and the area to repaint.
		this.host = host;
		setAnchorPosition(Position.LEFT_TOP);
	}

	@Override
	protected void measure() {
		IImage newImage = ImageCache.getInstance().getImage(data);
		// The identity check keeps the same cached image from being subscribed to and started
		// again on every measure.
		if (newImage != image) {
			image = newImage;
			if (image instanceof GifAnimation && ((GifAnimation) image).isAnimated()) {
				((GifAnimation) image).addFrameListener(this);
				((GifAnimation) image).start();
			}
		}
		if (image == null) {
			// With no image the part takes no room, and drawing and hit tests do nothing.
			setMeasuredSize(0, 0);
		} else {
			setMeasuredSize(image.getWidth(), image.getHeight());
		}
	}

	/**
	 * The selection halo takes the host's selection border width and color.
	 */
	@Override
	protected void onDrawBody(Canvas g, Paint paint, boolean isSelectedMode, boolean isOutlineMode) {
		if (image == null) {
			return;
		}
		if (isSelectedMode) {
			image.drawSelection(g, paint, getMeasuredWidth(), getMeasuredHeight(), host.getSelectionBorder(), host.getSelectionBorderColor());
			// The halo call changes the paint, so the paint is reset through the host before the
			// image itself is drawn.
			host.resetPaint(paint);
		}
		image.draw(g, paint, getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * Hits the image's opaque pixels only.
	 */
	@Override
	public boolean intersect(Point point) {
		// The point is first made local to this part, because the image tests in its own drawn
		// coordinates.
		return image != null && image.intersect(toLocalPoint(point), getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	public boolean beforeEvent(Event event) {
		// false would stop the GIF's timer
		return true;
	}

	/**
	 * Repaints the host's area; runs on the GIF's timer thread.
	 */
	@Override
	public void onEvent(Event event) {
		Rect rect = host.getUIBounds();
		if (rect != null) {
			((ZoomCanvas) host.getNetwork().getElementCanvas()).invalidateRect(rect);
		}
	}
}
