package calralia.model;

/**
 * A shape node that holds a network of its own.
 */
public class ShapeSubnetwork extends ShapeNode implements ISubnetwork {
}
