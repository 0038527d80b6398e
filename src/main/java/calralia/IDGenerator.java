/*
 * Generator that maps any object to an Integer and adds a reset operation.
 */
package calralia;

public interface IDGenerator extends Generator<Object, Integer> {
	public void reset();
}
