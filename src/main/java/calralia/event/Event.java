/*
 * Base event carrying a source, a type and an optional kind; the two-argument constructor leaves
 * kind null.
 */
package calralia.event;

public class Event{

	public transient Object source;
	public String type;
	public String kind;
	
	public Event(Object source, String type){
		this(source,type,null);
	}
	
	public Event(Object source, String type, String kind){
		this.source = source;
		this.type = type;
		this.kind = kind;
	}
}
