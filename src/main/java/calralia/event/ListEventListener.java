/*
 * Base ListEvent listener that splits each event by kind into clear, add, remove and index-change
 * callbacks for subclasses to override. The add, remove and index-change hooks are empty by
 * default.
 */
package calralia.event;

import java.util.List;

import calralia.Utils;
import calralia.model.Data;

public class ListEventListener<T extends Data> extends Listener<ListEvent<T>>{

	public ListEventListener(){
		super();
	}
	
	public void onEvent(ListEvent<T> event){
		String kind = event.kind;
		// Clear is tested first, and kinds matching none of the constants are ignored.
		if(Utils.equals(ListEvent.KIND_CLEAR,kind)){
			List<T> datas = event.getDatas();
			onClear(datas);
		}else{
			T data = event.getData();
			List<T> datas = event.getDatas();
			// An add or remove may carry a single item, a list or both, and each non-null one is
			// delivered item by item.
			if(Utils.equals(ListEvent.KIND_ADD, kind)){
				if(data!=null){
					onAdd(data);
				}
				if(datas!=null){
					for(T each:datas){
						onAdd(each);
					}
				}
			}else if(Utils.equals(ListEvent.KIND_REMOVE, kind)){
				if(data!=null){
					onRemove(data);
				}
				if(datas!=null){
					for(T each:datas){
						onRemove(each);
					}
				}
			}else if(Utils.equals(ListEvent.KIND_INDEX_CHANGE, kind)) {
				onIndexChange(event.getData(), event.getIndex(), event.getOldIndex());
			}
		}		
	}
	
	protected void onIndexChange(T data, int index, int oldIndex) {
		
	}

	protected void onAdd(T data){}
	protected void onRemove(T data){}
	/**
	 * A clear is reported by default as a removal of each listed item, so a subclass overriding
	 * only onRemove still sees cleared items.
	 */
	protected void onClear(List<T> datas){
		if(datas!=null){
			for(T each:datas){
				onRemove(each);
			}
		}		
	}
}
