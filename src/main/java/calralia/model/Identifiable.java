/*
 * Supplies the integer key that HashList uses to index and deduplicate items.
 */
package calralia.model;

/**
 * Anything kept by id in a HashList.
 */
public interface Identifiable {

	int getId();
}
