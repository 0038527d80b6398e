/*
 * Callback contract that takes two values of types T1 and T2 and returns a boolean.
 */
package calralia;

public interface Action2<T1, T2> {

	public boolean action(T1 t1, T2 t2);

}
