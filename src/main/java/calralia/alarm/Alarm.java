/*
 * Holds an alarm's name, set once when built and read back unchanged.
 */
package calralia.alarm;

/**
 * One alarm of an element, named by what its alarm bubble shows.
 */
public class Alarm {

	private String name;

	public Alarm(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
