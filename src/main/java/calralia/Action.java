/*
 * Callback contract that takes one value of type T and returns a boolean.
 */
package calralia;

public interface Action<T> {

	public boolean action(T t);

}
