/*
 * Sends events to its listeners in two phases: beforeEvent lets any listener veto, then onEvent
 * notifies every listener, and fireEvent runs both in that order. The list is created on first add
 * and set back to null once emptied, so null means no listeners. Weak listeners whose target is
 * gone are skipped and removed during the veto pass.
 */
package calralia.event;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Dispatcher<E extends Event> implements IDispatcher<E>,IListener<E> {
	/**
	 * CopyOnWriteArrayList lets listeners add or remove listeners while the for-each loops iterate
	 * a snapshot.
	 */
	private transient List<IListener<E>> listeners = null;

	private List<IListener<E>> pendingRemoval;

	public void addListener(IListener<E> listener) {
		if (listeners == null)
			listeners = new CopyOnWriteArrayList<IListener<E>>();
		listeners.add(listener);
	}

	public void removeListener(IListener<E> listener) {
		if (listeners == null)
			return;
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			listeners = null;
		}
	}

	public WeakListener<E> addWeakListener(IListener<E> listener) {
		WeakListener<E> weakListener;
		// An already-weak listener is registered as is rather than wrapped twice.
		if (listener instanceof WeakListener)
			weakListener = (WeakListener<E>) listener;
		else
			weakListener = new WeakListener<E>(listener);
		addListener(weakListener);
		return weakListener;
	}

	public boolean fireEvent(E event) {
		if (!beforeEvent(event))
			return false;
		onEvent(event);
		return true;
	}

	public void onEvent(E event) {
		if (listeners == null || listeners.isEmpty())
			return;
		for (IListener listener : listeners) {
			listener.onEvent(event);
		}
	}

	public boolean beforeEvent(E event) {
		if (listeners == null || listeners.isEmpty())
			return true;
		for (IListener listener : listeners) {
			// weak listeners whose target was collected are dropped after the loop
			if (listener instanceof WeakListener) {
				if (!((WeakListener<?>) listener).isAvailable()) {
					if (pendingRemoval == null)
						pendingRemoval = new LinkedList<IListener<E>>();
					pendingRemoval.add(listener);
					continue;
				}
			}

			boolean result = listener.beforeEvent(event);
			// A veto returns at once, so dead weak listeners gathered so far stay queued until a
			// later pass completes.
			if (!result)
				return false;
		}

		if (pendingRemoval != null && !pendingRemoval.isEmpty()) {
			listeners.removeAll(pendingRemoval);
			pendingRemoval.clear();
		}

		return true;
	}

	public void clear() {
		listeners = null;
		pendingRemoval = null;
	}
	
	public boolean hasListener(){
		return listeners!=null && !listeners.isEmpty();		
	}
}
