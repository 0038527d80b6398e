package calralia.model;

/**
 * Marks the nodes and links that hold a network of their own.
 */
public interface ISubnetwork {
}
