/*
 * No-op listener base that allows every event and ignores it.
 */
package calralia.event;

public class Listener<E extends Event> implements IListener<E>{

	public Listener(){
		super();
	}
	
	public boolean beforeEvent(E event) {
		return true;
	}

	public void onEvent(E event) {
		
	}
}
