/*
 * Adds pan and zoom to a network canvas by keeping a scale and an offset, so that a view
 * coordinate equals the model coordinate times scale plus offset. The setters here all go through
 * setTransform, which stores the new values, adjusts the network's selection tolerance when the
 * scale changes, and requests a redraw. The toModel and toView methods convert between the two
 * spaces using the current values.
 */
package calralia.core.layout;

import android.content.Context;
import android.graphics.Canvas;

import calralia.Defaults;
import calralia.Point;
import calralia.Rect;
import calralia.Utils;
import calralia.network.Network;
import calralia.network.NetworkCanvas;

public class ZoomCanvas extends NetworkCanvas {
    protected float offsetY ;
    protected float offsetX ;
    protected float scale ;
    private float zoomStep;
    private float maxScale;
    private float minScale;
    
    public ZoomCanvas(Context context, Network network) {
        super(context, network);
        scale = 1f;
		maxScale = 10f;
        minScale = 0.15f;
        offsetY = offsetX = 0f;
        zoomStep = 1.3f;
        // Limits and start scale are in pixels per dp, so the starting scale shows one model unit
        // as one dp; the limits set above are replaced here.
        float pixelsPerDp = Utils.dpToPixels(1f);
        maxScale = pixelsPerDp * 8f;
        minScale = pixelsPerDp * 0.15f;
        // With anchor (0,0) and zero offsets the offsets stay zero; if pixelsPerDp is 1 the call
        // returns false and scale stays 1.
        setScaleAt(pixelsPerDp, 0f, 0f);
    }

    @Override
    protected  void onDraw(Canvas canvas) {
        // Translating before scaling makes the canvas map model x to x*scale+offsetX, matching
        // toViewX.
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
    }

    public final void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public final void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public final float getScale() {
        return scale;
    }

    /**
     * Returns false when the requested or clamped scale equals the current one. Example: from
     * scale 1 and offset 0, scaling to 2 at anchor x 100 gives offset 100 - 2*100 = -100, and
     * model x 100 still shows at 100*2-100 = 100.
     */
    public final boolean setScaleAt(float scale,float xAnchorInView, float yAnchorInView) {
        if (this.scale == scale) {
            return false;
        }
        if (scale>maxScale) {
            scale = maxScale;
        }else if (scale<minScale) {
            scale = minScale;
        }
        // Checked again because clamping can turn a new value into the current limit, for example
        // when zooming in while already at maxScale.
        if (this.scale == scale) {
            return false;
        }
        // toModelX reads the old scale and offset, so this must run before setTransform replaces
        // them.
        float newOffsetX = xAnchorInView - scale*toModelX(xAnchorInView);
        float newOffsetY = yAnchorInView - scale*toModelY(yAnchorInView);
        return setTransform(scale, newOffsetX, newOffsetY);
    }

    /**
     * Each step multiplies or divides the scale by zoomStep (1.3), then clamps through setScaleAt.
     */
    public final boolean zoomIn(float xAnchorInView, float yAnchorInView) {
        return setScaleAt(scale*zoomStep, xAnchorInView, yAnchorInView);
    }

    public final boolean zoomOut(float xAnchorInView, float yAnchorInView) {
        return setScaleAt(scale/zoomStep, xAnchorInView, yAnchorInView);
    }

    /**
     * The deltas are added to the current offset; a zero delta returns false without a redraw.
     */
    public final boolean panBy(float x, float y) {
        if (x == 0 && y ==0) {
            return false;
        } else {
            x += offsetX;
            y += offsetY;
            return setOffset(x, y);
        }
    }

    public final boolean setOffset(float x, float y) {
        return setTransform(scale, x, y);
    }

    /**
     * Does not clamp to the min and max scale; only setScaleAt does.
     */
    public boolean setTransform(float newScale, float offsetX , float offsetY){
        if (this.scale == newScale && this.offsetX == offsetX && this.offsetY == offsetY) {
            return false;
        }  
        // NaN never equals anything, so the test above cannot catch it; NaN input is rejected here
        // and nothing changes.
        if (Float.isNaN(newScale) || Float.isNaN(offsetX) || Float.isNaN(offsetY)) {
            return false;
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (this.scale != newScale) {
            // Tolerance grows as scale shrinks, capped at four times the default: at scale 2 it is
            // half the default, and at scale 0.15 it would be about 6.7 times, so it is capped at
            // 4.
            network.tolerance = Math.min(Defaults.SELECTION_TOLERANCE * 4f, Defaults.SELECTION_TOLERANCE / newScale);
        }
        this.scale = newScale;
        postInvalidate();
        return true;
    }

    public final float getOffsetX() {
        return offsetX;
    }

    public final float getOffsetY() {
        return offsetY;
    }
    
    public final float toModelX(float x) {
        return (x-offsetX)/scale;
    }

    public final float toModelY(float y) {
        return (y-offsetY)/scale;
    }

    public final Point toModelPoint(float x, float y) {
        return new Point(toModelX(x), toModelY(y));
    }

    public final Point toModelPoint(Point viewPoint) {
        return new Point(toModelX(viewPoint.x), toModelY(viewPoint.y));
    }

    /**
     * Sizes are divided by scale but not shifted, because the offset applies only to positions.
     */
    public final Rect toModelRect(Rect viewRect) {
        return new Rect(
            toModelX(viewRect.x), toModelY(viewRect.y),
            viewRect.width/scale, viewRect.height/scale);
    }

    public final float toViewX(float x) {
        return x*scale+offsetX;
    }

    public final float  toViewY(float y) {
        return  y*scale+offsetY;
    }

    public final Point toViewPoint(Point modelPoint) {
        return toViewPoint(modelPoint.x, modelPoint.y);
    }

    public final Point toViewPoint(float x, float y) {
        return new Point(toViewX(x), toViewY(y));
    }

    public final Rect toViewRect(Rect modelRect) {
        return new Rect(
            toViewX(modelRect.x), toViewY(modelRect.y),
            modelRect.width*scale, modelRect.height*scale);
    }

    public final void invalidateRect(Rect modelRect) {
        if (modelRect.isEmpty()){
            return;
        }      
		Rect viewRect =toViewRect(modelRect);
        // Only rects that overlap the visible 0..width by 0..height area trigger a redraw.
        if (viewRect.intersects(0.0, 0.0, getWidth(), getHeight())) {
            int l = truncate(viewRect.x);
            int t = truncate(viewRect.y);
            // postInvalidate takes right and bottom edges, not sizes. With x 10.4 and width 5.2, l
            // is 10 and right is ceil(15.6) = 16.
            postInvalidate(l, t, roundAwayFromZero(viewRect.x+viewRect.width), roundAwayFromZero(viewRect.y+viewRect.height));
        }
    }

    /**
     * Rounds toward zero: 10.4 gives 10, -3.7 gives -3.
     */
    private static int  truncate(double number) {
        if (number > 0) {
            return (int)Math.floor(number);
        }else {
            return (int)Math.ceil(number);
        }
    }

    /**
     * Rounds away from zero: 15.6 gives 16, -2.2 gives -3.
     */
    private static int roundAwayFromZero(double number) {
        if (number > 0) {
            return (int)Math.ceil(number);
        }else {
            return (int)Math.floor(number);
        }
    }
}
