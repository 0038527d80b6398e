/*
 * A shared singleton hands out consecutive Integer ids. Before any reset the first id is 0; after
 * a reset the next one is 1.
 */
package calralia.core.layout;

import calralia.IDGenerator;

public final class SequentialIdGenerator implements IDGenerator {

	private static SequentialIdGenerator instance = new SequentialIdGenerator();

	private int counter = -1;

	private SequentialIdGenerator() {
	}

	@Override
	public final void reset() {
		counter = 0;
	}

	public static SequentialIdGenerator getInstance() {
		return instance;
	}

	@Override
	public final Integer generate(Object userObject) {
		return ++counter;
	}

}
