/*
 * Property-change event for a child changing position within its parent. Unlike the add and remove
 * events, its source is the child, and the parent and both positions are kept as typed fields.
 */
package calralia.event;

import calralia.Consts;
import calralia.model.Data;

public class ChildIndexChangeEvent extends PropertyChangeEvent{
	private int oldIndex;
	private int newIndex;
	private Data parent;
	private Data child;

	public ChildIndexChangeEvent(Data parent, Data child, int oldIndex, int newIndex) {
		// The indexes are boxed so the inherited old and new values hold the positions, e.g. 2 and
		// 0.
		super(child, Consts.PROPERTYNAME_CHILD_INDEX, Integer.valueOf(oldIndex), Integer.valueOf(newIndex));
		this.parent = parent;
		this.child = child;
		this.oldIndex = oldIndex;
		this.newIndex = newIndex;
	}
	
	public Data getChild(){
		return this.child;
	}
	
	public Data getParent(){
		return this.parent;
	}
	
	public int getOldIndex(){
		return this.oldIndex;
	}
	
	public int getNewIndex(){
		return this.newIndex;
	}


}
