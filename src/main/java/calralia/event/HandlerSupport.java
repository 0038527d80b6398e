/*
 * Forwards both event phases to one optional listener. With none set, beforeEvent allows the event
 * and onEvent does nothing; setListener replaces any earlier listener.
 */
package calralia.event;

public class HandlerSupport<E extends Event> implements IHandler<E>,IListener<E>{
	
	private transient IListener<E> listener = null;

	public void setListener(IListener<E> listener){
		this.listener = listener;
	}
	
	public boolean beforeEvent(E event) {
		if(listener==null){
			return true;
		}
		return listener.beforeEvent(event);
	}

	public void onEvent(E event) {
		if(listener!=null){
			listener.onEvent(event);
		}
	}
}
