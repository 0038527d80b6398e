package calralia.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	volatile long lastMove;

	@Test
	public void liveLayout() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Network network = new Network(activity);
		activity.setContentView(network, new ViewGroup.LayoutParams(400, 400));
		final ElementBox box = network.getElementBox();
		final Node[] nodes = new Node[5];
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
				if (!box.contains(nodes[4])) {
					box.add(nodes[4]);
				}
			}
		});
		ForceLayout layout = new ForceLayout(cache);
		assertTrue(layout.start());

		long deadline = System.currentTimeMillis() + 30000;
		lastMove = System.currentTimeMillis();
		while (System.currentTimeMillis() - lastMove < 1000 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertTrue("settled", System.currentTimeMillis() < deadline);
		assertEquals(new Point(300, 100), nodes[3].getLocation());
		assertFalse(new Point(200, 200).equals(nodes[4].getLocation()));
		for (int i = 0; i < nodes.length; i++) {
			for (int j = 0; j < i; j++) {
				assertTrue(nodes[i].getLocation().distance(nodes[j].getLocation()) > 40);
			}
		}
	}
}
