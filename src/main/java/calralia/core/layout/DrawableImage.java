/*
 * Wraps a Bitmap, a Drawable or a resource id as an IImage that can be drawn, drawn as selected
 * and hit-tested at a requested width and height. A BitmapDrawable is unwrapped into its bitmap,
 * and each drawing path prefers the bitmap when one is set. A resource id is loaded lazily by
 * ensureLoaded on the first draw, drawSelection or size query.
 */
package calralia.core.layout;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import calralia.Point;
import calralia.Utils;
import calralia.network.IImage;

public class DrawableImage implements IImage {
    private Drawable drawable;
    private Bitmap bitmap;
    /**
     * Both sizes stay -1 until a bitmap or drawable is set, so an unloaded or failed image reports
     * -1 by -1.
     */
    private float imageWidth = -1;
    private float imageHeight = -1;
    private int resourceId;
    private boolean pendingLoad;

    DrawableImage() {
    }

    DrawableImage(int resourceId) {
        this.resourceId = resourceId;
        this.pendingLoad = true;
    }

    private void ensureLoaded() {
        if (pendingLoad && resourceId != 0) {
            // Cleared before the attempt so that a failing resource is reported once and not
            // retried on later draws or size queries.
            pendingLoad = false;
            try {
                Resources res = Utils.getContext().getResources();
                Drawable d = res.getDrawable(resourceId);
                setDrawable(d);
            } catch (Exception e) {
                Utils.handleError(e, "resource '" + resourceId + "' load error.");
            }
        }
    }

    DrawableImage(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    DrawableImage(Drawable drawable) {
        setDrawable(drawable);
    }

    final void setBitmap(Bitmap value) {
        bitmap = value;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    private void setDrawable(Drawable value) {
        if (value instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) value;
            setBitmap(bitmapDrawable.getBitmap());
        } else {
            drawable = value;
            // Android's Drawable returns -1 for a dimension it has no intrinsic size for, and that
            // value is kept here.
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
    }

    @Override
    public void draw(Canvas c, Paint paint, float w, float h) {
        ensureLoaded();
        if (bitmap != null) {
            c.drawBitmap(bitmap, null, new RectF(0, 0, w, h), paint);
        } else if (drawable != null) {
            // The paint's color filter is applied only for this call and cleared afterwards, so it
            // does not stay on the drawable for later draws.
            ColorFilter cf = paint.getColorFilter();
            if (cf != null) {
                drawable.setColorFilter(cf);
            }
            // Bounds are truncated to whole pixels, e.g. w = 10.7 gives a right edge of 10.
            drawable.setBounds(0, 0, (int) w, (int) h);
            drawable.draw(c);
            if (cf != null) {
                drawable.clearColorFilter();
            }
        }
    }

    @Override
    public void drawSelection(Canvas c, Paint paint, float w, float h, float thick, int color) {
        ensureLoaded();
        if (bitmap != null) {
            DrawUtil.drawSelection(bitmap, color, c, paint, thick, w, h);
        } else if (drawable != null) {
            Bitmap b = toBitmap(drawable, w, h);
            DrawUtil.drawSelection(b, color, c, paint, thick, w, h);
        }
    }

    /**
     * Rasterizes the drawable into a new ARGB_8888 bitmap on every call, sized by the truncated w
     * and h; a size that truncates to 0 makes createBitmap throw IllegalArgumentException.
     */
    private static Bitmap toBitmap(Drawable d, float w, float h) {
        Bitmap b = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(b);
        d.setBounds(0, 0, (int) w, (int) h);
        d.draw(cv);
        return b;
    }

    @Override
    public float getWidth() {
        ensureLoaded();
        return imageWidth;
    }

    @Override
    public float getHeight() {
        ensureLoaded();
        return imageHeight;
    }

    @Override
    public boolean intersect(Point p, float w, float h) {
        if (bitmap != null) {
            return DrawUtil.hitTest(p, bitmap, w, h);
        } else if (drawable != null) {
            Bitmap b = toBitmap(drawable, w, h);
            return DrawUtil.hitTest(p, b, w, h);
        }
        return false;
    }
}
