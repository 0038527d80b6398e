package calralia.model;

/**
 * A node drawn as a shape; its location is shifted by its bounds' origin.
 */
public class ShapeNode extends Node {

	public ShapeNode() {
	}
}
