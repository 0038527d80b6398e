/*
 * Callback contract with no arguments whose single method returns a boolean.
 */
package calralia;

public interface Callback {

	public boolean call();
	
}
