/*
 * A generic base for network parts that adds only constructors, with or without initial data, over
 * ShapeElement.
 */
package calralia.network;

import calralia.core.layout.ShapeElement;

/**
 * A drawable part of an element shown in a network: its body, its label, its alarm bubble or its
 * image.
 */
public abstract class UI<T> extends ShapeElement<T> {

	public UI() {
	}

	public UI(T data) {
		super(data);
	}
}
