/*
 * A weighted edge between two Node2 instances, stored by id and resolved through the owning Graph2
 * on first use. ForceLayout reads weight to scale the spring force, so a weight of 0 leaves the
 * link out of the layout.
 */
package calralia.core.layout;

import calralia.model.Identifiable;

public final class Link2 implements Identifiable {
  /**
   * Multiplies the spring force in ForceLayout: 2 doubles the pull and 0 removes it.
   */
  float weight = 1;

  private int sourceId;
  private int targetId;
  private int id;

  private Node2 sourceNode;
  private Node2 targetNode;

  public Object data;

  private Graph2 graph;

  @Override
  public int getId() {
    return this.id;
  }

  public Node2 getSource() {
    // The node is looked up once and cached; setSourceId drops the cache so the next call looks
    // the node up again.
    if (this.sourceNode == null) {
      this.sourceNode = this.graph.getNode(this.sourceId);
    }
    return this.sourceNode;
  }

  public Node2 getTarget() {
    // Resolved and cached the same way as the source, and reset by setTargetId.
    if (this.targetNode == null) {
      this.targetNode = this.graph.getNode(this.targetId);
    }
    return this.targetNode;
  }

  public Link2(int id, Graph2 graph, int sourceId, int targetId, Object data) {
    this.id = id;
    this.sourceId = sourceId;
    this.targetId = targetId;
    this.data = data;
    this.graph = graph;
  }

  public void setSourceId(int sourceId) {
    this.sourceId = sourceId;
    this.sourceNode = null;
  }

  public void setTargetId(int targetId) {
    this.targetId = targetId;
    this.targetNode = null;
  }

}
