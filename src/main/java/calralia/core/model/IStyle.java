/*
 * Exposes untyped style values looked up by a string key.
 */
package calralia.core.model;

public interface IStyle{
	Object getStyle(String key);
}
