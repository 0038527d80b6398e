package calralia.core.layout;

/**
 * The outermost stage of a layout: it hands the model on to its target unchanged.
 */
public final class DefaultGeometryDelegate extends GeometryDelegate {

    @Override
    public final void setShape(final ShapeModel shapeModel) {
        drawTo(shapeModel);
    }
}
