/*
 * Two-phase listener: beforeEvent returns whether an event may proceed, onEvent reacts to it.
 */
package calralia.event;

public interface IListener<E extends Event> {

	public boolean beforeEvent(E event);

	public void onEvent(E event);
}
