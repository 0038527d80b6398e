/*
 * Contract for value-like types that expose a public clone returning Object.
 */
package calralia;

public interface IStruct {

	public Object clone();

}
