/*
 * Listener contract that can also register, remove and clear other listeners and fire events to
 * them.
 */
package calralia.event;

public interface IDispatcher<E extends Event> extends IListener<E>{

	public void addListener(IListener<E> listener);

	public void removeListener(IListener<E> listener);

	public boolean fireEvent(E event);

	public void clear();
	
	public WeakListener<E> addWeakListener(IListener<E> listener);
}
