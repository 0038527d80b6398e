/*
 * Accepts a single listener for events of type E.
 */
package calralia.event;

public interface IHandler<E extends Event>{

	void setListener(IListener<E> listener);
}
