/*
 * Property-change event for a child moving to a new parent, sourced on the child with the old and
 * new parent as values.
 */
package calralia.event;

import calralia.Consts;
import calralia.model.Data;

public class ParentChangeEvent extends PropertyChangeEvent{
	
	private int newIndex;
	private int oldIndex;
	private Data parent;
	private Data oldParent;

	public ParentChangeEvent(Data child, Data parent, int newIndex) {
		// Must be built before the child is reparented, since the old parent and old index are
		// read from the child's current parent.
		super(child, Consts.PROPERTYNAME_PARENT, child.getParent(), parent);
		this.newIndex = newIndex;
		this.oldParent = child.getParent();
		this.parent = parent;
		// With no current parent, oldIndex stays 0.
		if(child.getParent()!=null){
			oldIndex = child.getParent().getChildIndex(child);
		}
	}
	
	public Data getParent(){
		return this.parent;
	}
	
	public Data getOldParent(){
		return this.oldParent;
	}

	public Data getSource() {
		return (Data)source;
	}
	
	public int getNewIndex(){
		return this.newIndex;
	}
	
	public int getOldIndex(){
		return this.oldIndex;
	}
}
