package calralia.model;

/**
 * A group that holds a network of its own.
 */
public class Subnetwork extends Group implements ISubnetwork {
}
