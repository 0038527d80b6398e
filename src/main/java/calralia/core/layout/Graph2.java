/*
 * Holds the nodes and links that ForceLayout moves, each stored in a HashList so that it can be
 * found by id. Link2 resolves its endpoints through getNode(), and update() is an overridable hook
 * that ForceLayout calls after each timed iteration.
 */
package calralia.core.layout;

import java.util.List;

import calralia.model.HashList;

public class Graph2 {

  HashList<Node2> nodes = new HashList<Node2>();
  HashList<Link2> links = new HashList<Link2>();

  /**
   * The node is added at (x, y) and starts with zero velocity and force.
   */
  public Node2 addNode(int id, float x, float y, Object data) {
    Node2 node = new Node2(id);
    node.data = data;
    node.set(x, y);
    this.nodes.add(node);
    return node;
  }

  public final Node2 getNode(int id) {
    return this.nodes.getById(id);
  }

  public final Link2 getLink(int id) {
    return this.links.getById(id);
  }

  /**
   * The body here is empty, so subclasses can override it to react after each timed layout step.
   */
  public void update() {
  }

  public final void clear() {
    this.links.clearAll();
    this.nodes.clearAll();
  }

  public List<Node2> getNodes() {
    return this.nodes.toDatas();
  }

  public List<Link2> getLinks() {
    return this.links.toDatas();
  }

}
