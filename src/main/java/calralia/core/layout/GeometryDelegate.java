/*
 * Base for a layout stage that holds one downstream ElementCursor. runTarget passes a model on to
 * it and does nothing while no target has been set.
 */
package calralia.core.layout;

public abstract class GeometryDelegate implements ElementCursor
{
    private ElementCursor target;

    public final void setTarget(final ElementCursor target) {
        this.target = target;
    }

    public final ElementCursor getTarget() {
        return this.target;
    }

    protected final void runTarget(final ShapeModel shapeModel) {
        if (this.target != null) {
            this.target.runLayout(shapeModel);
        }
    }
}
