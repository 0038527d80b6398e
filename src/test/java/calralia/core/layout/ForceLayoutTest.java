/*
 * Runs ForceLayout three ways. First it runs live on a background thread over a VisibleLayoutCache
 * while a node is added mid-run and another is held by a move interaction. Then it runs once,
 * synchronously, after a simulated touch drag, and finally directly on a bare Graph2. Each test
 * checks that nodes end up spread apart; the first also checks that a node under an active move
 * stays put, and the second that a released node is moved again.
 */
package calralia.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import calralia.Point;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;
import calralia.model.ElementBox;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;
import calralia.network.interaction.InteractionEvent;

@RunWith(RobolectricTestRunner.class)
public class ForceLayoutTest {

	/**
	 * Written by the listener on the layout's thread and read by the test thread, hence volatile.
	 * It marks the last write-back, so the wait loop can tell when movement has stopped.
	 */
	volatile long lastMove;

	@Test
	public void liveLayout() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Network network = new Network(activity);
		activity.setContentView(network, new ViewGroup.LayoutParams(400, 400));
		final ElementBox box = network.getElementBox();
		final Node[] nodes = new Node[5];
		// All five nodes start stacked at (200, 200); only four are added now, and nodes[4] is
		// held back to join mid-run.
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new Node();
			nodes[i].setLocation(new Point(200, 200));
			if (i < 4) {
				box.add(nodes[i]);
			}
		}
		box.add(new Link(nodes[0], nodes[1]));
		box.add(new Link(nodes[1], nodes[2]));
		VisibleLayoutCache cache = new VisibleLayoutCache(network);

		// nodes[3] is being moved: it stays where the move puts it
		network.getInteractionDispatcher().fireEvent(new InteractionEvent(network, "element.move.start", Collections.singletonList(nodes[3])));
		nodes[3].setLocation(new Point(300, 100));
		// nodes[4] joins at the first write-back, on the layout's thread
		network.getElementPropertyChangeDispatcher().addListener(new Listener<PropertyChangeEvent>() {
			@Override
			public void onEvent(PropertyChangeEvent event) {
				lastMove = System.currentTimeMillis();
				// The contains check makes the add happen only once; later write-backs find
				// nodes[4] already in the box.
				if (!box.contains(nodes[4])) {
					box.add(nodes[4]);
				}
			}
		});
		ForceLayout layout = new ForceLayout(cache);
		// start must report that the background run began.
		assertTrue(layout.start());

		long deadline = System.currentTimeMillis() + 30000;
		lastMove = System.currentTimeMillis();
		// The loop ends once no write-back has come for a full second, or after 30 s; the assert
		// that follows tells the two outcomes apart.
		while (System.currentTimeMillis() - lastMove < 1000 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertTrue("settled", System.currentTimeMillis() < deadline);
		assertEquals(new Point(300, 100), nodes[3].getLocation());
		// nodes[4] joined at the pile position, so a changed location shows that the running
		// layout picked up the added node.
		assertFalse(new Point(200, 200).equals(nodes[4].getLocation()));
		for (int i = 0; i < nodes.length; i++) {
			for (int j = 0; j < i; j++) {
				// Every pair must end more than 40 apart, including the held node and the late
				// one.
				assertTrue(nodes[i].getLocation().distance(nodes[j].getLocation()) > 40);
			}
		}
	}

	/**
	 * A fake event clock shared with send; every event advances it by 100 ms, so the gaps between
	 * gestures are fully controlled.
	 */
	private long time;

	/**
	 * Delivers one touch event at the next fake time, recycles it, and idles the main looper, so
	 * any work the event posted has run before the next one arrives.
	 */
	private void send(Network network, int action, float x, float y) {
		time += 100;
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		network.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nodeDraggedByTheUserIsLaidOutAgainOnceReleased() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Network network = new Network(activity);
		activity.setContentView(network, new ViewGroup.LayoutParams(400, 400));
		Node[] nodes = new Node[3];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new Node();
			nodes[i].setLocation(new Point(100 + 100 * i, 100));
			network.getElementBox().add(nodes[i]);
		}
		shadowOf(Looper.getMainLooper()).idle();
		VisibleLayoutCache cache = new VisibleLayoutCache(network);

		// tap nodes[0], then drag it slowly onto nodes[1] and let go
		send(network, MotionEvent.ACTION_DOWN, 100, 100);
		send(network, MotionEvent.ACTION_UP, 100, 100);
		// The tap ends at time 200; adding 1000 puts the next press at 1300, well apart from the
		// tap.
		time += 1000;
		send(network, MotionEvent.ACTION_DOWN, 100, 100);
		// Four moves of 25 px carry the finger from x 100 to x 200 at times 1400 to 1700.
		for (int i = 1; i <= 4; i++) {
			send(network, MotionEvent.ACTION_MOVE, 100 + 25 * i, 100);
		}
		// After a further 1000 ms, a final move at 2800 and the release at 2900 happen with the
		// finger resting at 200.
		time += 1000;
		send(network, MotionEvent.ACTION_MOVE, 200, 100);
		send(network, MotionEvent.ACTION_UP, 200, 100);
		// The drag put nodes[0] exactly on nodes[1]'s spot at (200, 100).
		assertEquals(new Point(200, 100), nodes[0].getLocation());

		new ForceLayout(cache).layout();
		// The cache is updated before any node location is read, so the positions from the
		// synchronous pass are expected on the nodes by then.
		cache.update();
		// the layout moves the released node too, not only its neighbour
		assertTrue(nodes[0].getLocation().distance(new Point(200, 100)) > 10);
		// Although nodes[0] was dropped on nodes[1], the two must end more than 40 apart.
		assertTrue(nodes[0].getLocation().distance(nodes[1].getLocation()) > 40);
	}

	@Test
	public void forceLayoutSpreadsTheNodesOfAPlainGraph2() {
		// ForceLayout also accepts a Graph2 directly; the two nodes, with no link between them,
		// must end more than 20 apart.
		Graph2 graph = new Graph2();
		Node2 one = graph.addNode(1, 0, 0, null);
		Node2 two = graph.addNode(2, 1, 0, null);
		new ForceLayout(graph).layout();
		assertTrue(one.minus(two).length() > 20);
	}
}
