/*
 * Keeps two views of the same items: an ArrayList for order and index access, and a HashMap from
 * id to item. Every mutating method updates both so they stay in step. Ids are read from getId at
 * add time, so an item whose id changes afterwards can no longer be found or removed by its new
 * id.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import calralia.core.model.IHashList;
import calralia.filter.IFilter;

/**
 * A list in insertion order that also finds its items by id; an id is held at most once.
 */
public class HashList<T extends Identifiable> implements IHashList<T> {

	private List<T> list = new ArrayList<T>();
	private Map<Integer, T> map = new HashMap<Integer, T>();

	/**
	 * Returns false, and adds nothing, when an item with the same id is already present.
	 */
	public boolean add(T item) {
		if (map.containsKey(item.getId())) {
			return false;
		}
		map.put(item.getId(), item);
		list.add(item);
		return true;
	}

	public T getById(int id) {
		return map.get(id);
	}

	public T getByIndex(int index) {
		return list.get(index);
	}

	public T removeById(int id) {
		T item = map.remove(id);
		if (item != null) {
			// List.remove scans the list with equals, so removal by id costs time in proportion to
			// the list size even though the map lookup is direct.
			list.remove(item);
		}
		return item;
	}

	public void clearAll() {
		list.clear();
		map.clear();
	}

	public List<T> toDatas() {
		return new ArrayList<T>(list);
	}

	public List<T> toDatas(IFilter<? super T> filter) {
		List<T> result = new ArrayList<T>();
		for (T item : list) {
			if (filter.accept(item)) {
				result.add(item);
			}
		}
		return result;
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public int indexOf(Object item) {
		return list.indexOf(item);
	}

	/**
	 * Moves an item already in the list to the index; the last index puts it on top.
	 */
	public void setIndex(int index, T item) {
		// Does nothing for an item not in the list. The index counts positions after removal, so
		// moving the item at index 0 of three items to index 2 puts it last.
		if (list.remove(item)) {
			list.add(index, item);
		}
	}

	/**
	 * Read-only, so the list and the id map stay in step.
	 */
	public Iterator<T> iterator() {
		return Collections.unmodifiableList(list).iterator();
	}
}
