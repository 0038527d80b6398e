/*
 * Builds a network of a router and a server, an expanded group holding two PCs, and three links,
 * including one between the two grouped PCs. It runs a one-shot tree layout over that network and
 * then shows the network as the activity's content.
 */
package calralia;

import android.app.Activity;
import android.os.Bundle;

import calralia.core.layout.LayoutRunner;
import calralia.model.ElementBox;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

/**
 * The README's example: a small network laid out as a tree.
 */
public class ExampleActivity extends Activity {

	/**
	 * Package-visible so that ExampleTest can reach the view and its element box.
	 */
	Network network;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		network = new Network(this);
		ElementBox box = network.getElementBox();

		Node router = new Node();
		router.setName("Router");
		Node server = new Node();
		server.setName("Server");
		Group office = new Group();
		office.setName("Office");
		office.setExpanded(true);
		Node pc1 = new Node();
		pc1.setName("PC 1");
		Node pc2 = new Node();
		pc2.setName("PC 2");
		office.addChild(pc1);
		office.addChild(pc2);

		box.add(router);
		box.add(server);
		box.add(office);
		box.add(new Link(router, server));
		box.add(new Link(router, office));
		box.add(new Link(pc1, pc2));

		// The gaps of 40 and 40 put the leftmost and topmost boxes 40 in from the origin, as
		// LayoutRunnerTest checks with its own gaps; no completion callback is passed.
		new LayoutRunner(network, Consts.LAYOUT_TREE, null, 40, 40, null).run();
		setContentView(network);
	}
}
