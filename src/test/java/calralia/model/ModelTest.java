/*
 * Exercises the model layer: an ElementBox reporting adds, removes and property changes of its
 * elements and of group children to its two listeners, a SelectionModel's add and clear events,
 * and membership in the layers of a LayerBox. It also pins the base rules other code relies on: a
 * HashList refusing a repeated element, a listener vetoing a change, getters handing out copies,
 * and depth-first walks that stop as soon as the action returns false.
 */
package calralia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import calralia.Action;
import calralia.Point;
import calralia.Utils;
import calralia.event.ListEvent;
import calralia.event.ListEventListener;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;

public class ModelTest {

	/**
	 * Sets the name and returns the same object, so an element can be built and named in one
	 * expression.
	 */
	private static <T extends Data> T named(T data, String name) {
		data.setName(name);
		return data;
	}

	@Test
	public void buildDiagram() {
		ElementBox box = new ElementBox();
		final List<String> heard = new ArrayList<String>();
		box.setListener(new ListEventListener<Element>() {
			protected void onAdd(Element data) {
				heard.add("add " + data.getName());
			}

			protected void onRemove(Element data) {
				heard.add("remove " + data.getName());
			}
		});
		box.setPropertyChangeListener(new Listener<PropertyChangeEvent>() {
			public void onEvent(PropertyChangeEvent event) {
				heard.add(event.propertyName + " " + ((Data) event.source).getName());
			}
		});
		Node a = named(new Node(), "a");
		Node b = named(new Node(), "b");
		Link link = named(new Link(a, b), "link");
		Group group = named(new Group(), "group");
		Node c = named(new Node(), "c");
		group.addChild(c);
		box.add(a);
		box.add(b);
		box.add(link);
		box.add(group);
		// Adding the group also reports its child c, right after the group itself, though c was
		// never added to the box directly.
		assertEquals(Arrays.asList("add a", "add b", "add link", "add group", "add c"), heard);

		heard.clear();
		a.setLocation(new Point(10, 20));
		box.remove(c);
		// Removing c fires a child.remove property change on its parent group before the list
		// remove; the box then holds a, b, link and group, hence size 4.
		assertEquals(Arrays.asList("location a", "child.remove group", "remove c"), heard);
		assertEquals(10f, a.getX(), 0f);
		assertFalse(group.hasChildren());
		assertEquals(4, box.size());

		assertSame(a, link.getFrom());
		assertSame(b, link.getTo());
		assertSame(a, link.getFromAgent());
		assertSame(b, link.getToAgent());
		assertFalse(link.isLooped());
		assertSame(link, a.getLinks().getById(link.getId()));
		assertTrue(new Link(a, a).isLooped());
	}

	@Test
	public void selection() {
		final SelectionModel selection = new SelectionModel();
		final List<String> heard = new ArrayList<String>();
		selection.setListener(new Listener<ListEvent<Element>>() {
			public void onEvent(ListEvent<Element> event) {
				// Takes whichever form the event carries; contains is asked during the event, so
				// the expected strings show added elements already selected and cleared ones
				// already gone.
				List<Element> datas = event.getData() != null ? Collections.singletonList(event.getData()) : event.getDatas();
				for (Element element : datas) {
					heard.add(event.kind + " " + element.getName() + " " + selection.contains(element));
				}
			}
		});
		Node a = named(new Node(), "a");
		Node b = named(new Node(), "b");
		selection.select(a);
		selection.select(b);
		selection.clear();
		assertEquals(Arrays.asList("add a true", "add b true", "clear a false", "clear b false"), heard);
	}

	@Test
	public void layers() {
		ElementBox box = new ElementBox();
		LayerBox layers = box.getLayerBox();
		Layer first = layers.getByIndex(0);
		Layer second = new Layer();
		layers.add(second);
		Node node = new Node();
		box.add(node);
		final List<Object> values = new ArrayList<Object>();
		box.setPropertyChangeListener(new Listener<PropertyChangeEvent>() {
			public void onEvent(PropertyChangeEvent event) {
				values.add(event.oldValue);
				values.add(event.newValue);
			}
		});
		// A node added without a layer id is in the box's first layer; after setLayerId the old
		// value reported is an Integer and the new one is the second layer's id.
		assertTrue(layers.inLayer(node, first) && !layers.inLayer(node, second));
		node.setLayerId(second.getId());
		assertTrue(!layers.inLayer(node, first) && layers.inLayer(node, second));
		assertTrue(values.get(0) instanceof Integer && values.get(1).equals(second.getId()));
	}

	/**
	 * Rules the jobs rest on: repeated ids, vetoes, copies, walk orders that stop on false.
	 */
	@Test
	public void rules() {
		Node a = new Node();
		HashList<Node> list = new HashList<Node>();
		assertTrue(list.add(a));
		assertFalse(list.add(a));
		assertEquals(1, list.size());

		a.setListener(new Listener<PropertyChangeEvent>() {
			public boolean beforeEvent(PropertyChangeEvent event) {
				return false;
			}
		});
		// beforeEvent returning false vetoes setLocation, so the location stays the default point;
		// offsetting the returned point leaves the node unchanged too, so getLocation hands out a
		// copy.
		a.setLocation(new Point(5, 5));
		assertEquals(new Point(), a.getLocation());
		a.setListener(null);
		a.getLocation().offset(3, 3);
		assertEquals(new Point(), a.getLocation());

		ElementBox box = new ElementBox();
		Group outer = named(new Group(), "outer");
		Group inner = named(new Group(), "inner");
		Node leaf = named(new Node(), "leaf");
		Node top = named(new Node(), "top");
		outer.addChild(inner);
		inner.addChild(leaf);
		box.add(outer);
		box.add(top);
		final List<String> order = new ArrayList<String>();
		Action<Data> collect = new Action<Data>() {
			public boolean action(Data data) {
				order.add(data.getName());
				return !"leaf".equals(data.getName());
			}
		};
		// The forward walk visits outer, inner, leaf and stops there with false, never reaching
		// top; the reverse walk's first visit is leaf, so it also stops after one call.
		assertFalse(box.forEachByDepthFirst(collect));
		assertFalse(Utils.forEachByDepthFirstReverse(new ArrayList<Element>(box.getRoots().toDatas()), collect));
		assertEquals(Arrays.asList("outer", "inner", "leaf", "top", "leaf"), order);

		order.clear();
		box.getLayerBox().add(new Layer());
		// forEachReverse stops at the first false, so only one of the two layers is visited.
		assertFalse(box.getLayerBox().forEachReverse(new Action<Layer>() {
			public boolean action(Layer layer) {
				order.add("layer");
				return false;
			}
		}));
		assertEquals(1, order.size());

		// A child removed from its group rejoins the box's roots, at index 2 after outer and top,
		// with no parent.
		inner.removeChild(leaf);
		assertSame(leaf, box.getRoots().getByIndex(2));
		assertNull(leaf.getParent());
	}
}
