/*
 * An outside codec: serialize appends the text to a shared buffer, and deserialize builds a value
 * of the given class.
 */
package calralia.model.io;

/**
 * Writes and reads values of one class for TypeNames, in place of the value's own ISerializable.
 */
public interface ISerializer<T> {

	void serialize(T value, StringBuffer sb);

	T deserialize(String str, Class<?> clazz);

}
