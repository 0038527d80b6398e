/*
 * Wraps a single ShapeModel in a field that can be reassigned after construction.
 */
package calralia.core.layout;

final class GraphHolder {
    ShapeModel graph;

    GraphHolder(ShapeModel graph) {
        this.graph = graph;
    }
}
