/*
 * Round-trips a value through a string: serialize writes it, and deserialize refills a freshly
 * constructed instance.
 */
package calralia.model.io;

/**
 * A value that writes itself as text and reads itself back; TypeNames rebuilds it through a public
 * no-arg constructor and deserialize.
 */
public interface ISerializable {

	String serialize();

	void deserialize(String str);

}
