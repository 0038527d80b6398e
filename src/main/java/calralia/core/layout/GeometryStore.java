/*
 * Keeps per-element geometry in two property maps, one for nodes and one for edges. Each entry is
 * created on first lookup: a BoundsGeometry for a node and a PointPath for an edge.
 */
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
    public final ElementCursor getNodeGeometry(final DualChainGraph node) {
        ElementCursor geometry;
        // A null entry means the element has not been looked up yet. Later calls return the same
        // object, so changes made through it persist.
        if ((geometry = (ElementCursor)this.nodeGeometries.getValue(node)) == null) {
            this.nodeGeometries.setValue(node, geometry = new BoundsGeometry());
        }
        return geometry;
    }

    @Override
    public final ElementCursor getEdgeGeometry(final Edge edge) {
        ElementCursor geometry;
        if ((geometry = (ElementCursor)this.linkGeometries.getValue(edge)) == null) {
            this.linkGeometries.setValue(edge, geometry = new PointPath());
        }
        return geometry;
    }
}
