/*
 * Contract for the images that ImageUI measures, draws and hit-tests. Natural size comes from
 * getWidth and getHeight, and every draw and hit call passes the size the image is drawn at, so
 * one image can be scaled.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;

import calralia.Point;

/**
 * An image drawn at any size w x h, with its top left corner at the canvas origin.
 */
public interface IImage {

	void draw(Canvas c, Paint paint, float w, float h);

	/**
	 * Draws a halo of the given thickness and color around the image's opaque pixels.
	 */
	void drawSelection(Canvas c, Paint paint, float w, float h, float thick, int color);

	float getWidth();

	float getHeight();

	/**
	 * True when the pixel under p, in the coordinates of the image drawn at w x h, is not
	 * transparent.
	 */
	boolean intersect(Point p, float w, float h);
}
