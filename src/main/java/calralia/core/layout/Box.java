/*
 * Stores a rectangle as a top-left origin plus width and height, along with a visibility flag. The
 * centre getters and setCenter are computed from these fields, so moving the centre keeps the size
 * and setSize keeps the centre. copy is left to subclasses, which can use the copy constructor to
 * take over every field.
 */
package calralia.core.layout;

import calralia.Rect;

public abstract class Box implements ElementCursor {
    private boolean visible;
    private double x;
    private double y;
    private double width;
    private double height;

    public abstract Box copy(Box box);

    public final double getCenterX() {
        return x + width / 2.0D;
    }

    public final double getCenterY() {
        return y + height / 2.0D;
    }

    /**
     * Keeps the size, so centerX 100 with width 30 puts x at 85.
     */
    public final void setCenter(double centerX, double centerY) {
        x = (centerX - width / 2.0D);
        y = (centerY - height / 2.0D);
    }

    @Override
    public final double getLeft() {
        return x;
    }

    @Override
    public final double getTop() {
        return y;
    }

    @Override
    public final void setOrigin(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final double getWidth() {
        return width;
    }

    @Override
    public final double getHeight() {
        return height;
    }

    // Resizes the box while keeping its center.
    @Override
    public final void setSize(double newWidth, double newHeight) {
        // Changing the width from 30 to 50 gives dx = -10, which moves x left by 10 so the centre
        // stays.
        double dx = (width - newWidth) / 2.0D;
        double dy = (height - newHeight) / 2.0D;

        x += dx;
        y += dy;
        width = newWidth;
        height = newHeight;
    }

    /**
     * Widens rect so it also covers this box and writes the result back into rect.
     */
    public final void unionWith(Rect rect) {
        double left;
        double right;
        double top;
        double bottom;
        // A width of 0 or less marks rect as empty, so it is replaced by this box alone;
        // ElementGraph.getBounds relies on this by starting from width -1.
        if (rect.width <= 0.0D) {
            left = x;
            right = (x + width);
            top = y;
            bottom = (y + height);
        } else {
            left = Math.min(x, rect.x);

            right = Math.max(x + width, rect.x + rect.width);

            top = Math.min(y, rect.y);

            bottom = Math.max(y + height, rect.y + rect.height);
        }

        rect.set(left, top, right - left, bottom - top);
    }

    public Box() {
        visible = false;
        // width and height are assigned inside these expressions so that x and y use 30 rather
        // than 0, which gives a 30 by 30 box centred on the origin with x = y = -15.
        x = (0.0D - (width = 30.0D) / 2.0D);
        y = (0.0D - (height = 30.0D) / 2.0D);
    }

    public Box(Box box) {
        visible = box.visible;
        width = box.width;
        height = box.height;
        x = box.x;
        y = box.y;
    }
}
