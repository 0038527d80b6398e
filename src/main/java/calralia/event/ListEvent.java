/*
 * Describes a change to an IHashCollection, with type "list" and a kind naming the change. An add
 * or remove carries either one item or a list, plus an index; an index change carries one item
 * with its old and new positions.
 */
package calralia.event;

import java.util.List;

import calralia.core.model.IHashCollection;
import calralia.model.Data;

public class ListEvent<T extends Data> extends Event {
	
	/**
	 * ListEventListener compares kinds by value against these strings.
	 */
	public static String KIND_ADD = "add";
	public static String KIND_REMOVE = "remove";
	public static String KIND_CLEAR = "clear";
	public static String KIND_INDEX_CHANGE = "index.change";

	protected T data;
	protected List<T> datas;
	private int oldIndex;
	private int index;
	
	public ListEvent(IHashCollection<T> source, String kind, T data, int index){		
		this(source,kind,data,null,index);
	}
	
	public ListEvent(IHashCollection<T> source, String kind, List<T> datas, int index){		
		this(source,kind,null,datas,index);
	}
	
	/**
	 * Only the index-change constructor sets oldIndex, so events built here report 0 from
	 * getOldIndex.
	 */
	private ListEvent(IHashCollection<T> source, String kind, T data, List<T> datas, int index){		
		super(source, "list", kind);
		this.data = data;
		this.datas = datas;
		this.index = index;
	}
	
	public ListEvent(IHashCollection<T> source, String kind, T data, int oldIndex, int newIndex){		
		super(source, "list", kind);
		this.data = data;
		this.oldIndex = oldIndex;
		this.index = newIndex;		
	}

	public int getOldIndex() {
		return oldIndex;
	}
	
	public int getIndex() {
		return index;
	}	

	public T getData() {
		return data;
	}

	public List<T> getDatas() {
		return datas;
	}	

}
