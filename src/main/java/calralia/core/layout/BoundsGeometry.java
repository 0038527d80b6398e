package calralia.core.layout;

public final class BoundsGeometry implements ElementCursor
{
    private double originX;
    private double originY;
    private double width;
    private double height;

    @Override
    public final void setOrigin(final double originX, final double originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Stores the size as given, not a displacement; getWidth and getHeight return these width and
     * height values, not edge coordinates.
     */
    @Override
    public final void setSize(final double width, final double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final double getHeight() {
        return this.height;
    }

    @Override
    public final double getWidth() {
        return this.width;
    }

    @Override
    public final double getLeft() {
        return this.originX;
    }

    @Override
    public final double getTop() {
        return this.originY;
    }
}
