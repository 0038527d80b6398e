/*
 * Wraps a listener in a weak reference, so holding the wrapper does not keep the listener
 * reachable. Once the listener is collected, beforeEvent allows every event, onEvent does nothing,
 * and isAvailable reports false so Dispatcher can drop the wrapper.
 */
package calralia.event;

import java.lang.ref.WeakReference;

public class WeakListener<E extends Event> implements IListener<E>{

	protected WeakReference<IListener<E>> reference;
	
	public WeakListener(IListener<E> listener){
		this.reference = new WeakReference<IListener<E>>(listener);
	}
	
	public boolean isAvailable(){
		IListener<E>  listener = this.reference.get();
		if(listener==null){
			return false;
		}
		return true;
	}
	
	public boolean beforeEvent(E event) {
		IListener<E> listener = this.reference.get();
		if(listener==null){
			return true;
		}
		return listener.beforeEvent(event);
	}

	public void onEvent(E event) {
		IListener<E> listener = this.reference.get();
		if(listener!=null){
			listener.onEvent(event);
		}
	}


}
