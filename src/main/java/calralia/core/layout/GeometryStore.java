package calralia.core.layout;

public class GeometryStore extends ShapeModel
{
    private ElementCursor nodeGeometries;
    private ElementCursor linkGeometries;

    public GeometryStore() {
        this.nodeGeometries = this.createNodeProperty();
        this.linkGeometries = this.createEdgeProperty();
    }

    @Override
    public final ElementCursor getNodeGeometry(final DualChainGraph dualChainGraph) {
        ElementCursor elementCursor;
        // Created on first lookup and stored, so this never returns null and later calls return
        // the same object.
        if ((elementCursor = (ElementCursor)this.nodeGeometries.getValue(dualChainGraph)) == null) {
            this.nodeGeometries.setValue(dualChainGraph, elementCursor = new BoundsGeometry());
        }
        return elementCursor;
    }

    @Override
    public final ElementCursor getEdgeGeometry(final Edge edge) {
        ElementCursor elementCursor;
        // Same lazy creation for edges: a new PointPath with no bend points.
        if ((elementCursor = (ElementCursor)this.linkGeometries.getValue(edge)) == null) {
            this.linkGeometries.setValue(edge, elementCursor = new PointPath());
        }
        return elementCursor;
    }
}
