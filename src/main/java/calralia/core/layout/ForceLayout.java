/*
 * Lays out the nodes of a Graph2 with a force-directed simulation. Each iterate() call adds
 * pairwise repulsion, a linear pull toward the origin and spring pulls along weighted links into
 * every node's force, then turns that force into velocity and a new position. start() repeats this
 * on a Timer and calls graph.update() after each step until isSettled() reports low kinetic
 * energy; layout() runs the same steps synchronously. setScale and setAttraction derive the other
 * constants, and setScale reads the node count, so maxEnergy reflects the graph as it was when
 * setScale last ran.
 */
package calralia.core.layout;

import java.util.List;

import calralia.Timer;

public final class ForceLayout
{
  Graph2 graph;

  private float scale;
  private float minDistance; // to avoid wild electric force

  private float repulsion; // electric charge's intensity
  private float attraction = 1f; // 可以理解为MFactor   The higher value of attraction will make the nodes in the same group closer
  private float centerPull;
  private float maxEnergy;

  private float friction = 0.5f; // 控制收敛的速度，push the nodes to a stablized location
  private float cooling = 0.8f; // 可以理解为MStep   The lower value of cooling will make the nodes to a stablized location quickly

  private Timer timer;
  private int interval = 20; // 布局间隔时间

  public ForceLayout(Graph2 graph) {
    this.graph = graph;
    setScale(100);
    // Runs after setScale and replaces the cooling initializer: attraction 1 gives cooling min(1,
    // 0.7) = 0.7.
    setAttraction(1f);
  }

  /**
   * @param attraction 范围应该在1左右
   */
  public void setAttraction(float attraction) {
    this.attraction = attraction;
    // Stronger attraction gives smaller steps: attraction 2 gives cooling 0.35, while 0.5 would
    // give 1.4 and is capped to 1; attraction 0 gives 0.7/0 = Infinity, which is also capped to 1.
    this.cooling = Math.min(1f, 0.7f / this.attraction);
  }

  // 值越高，两个群组之间的联结会越松散
  public void setScale(float scale) {
    // At scale 100 this gives minDistance 20, repulsion 10000 and centerPull 0.01.
    this.scale = scale;
    this.minDistance = scale / 5;
    this.repulsion = scale * scale;
    // Grows with the square root of the node count at this call: 16 nodes at scale 100 give 0.008
    // * 100 * 4 = 3.2.
    this.maxEnergy = 0.008f * scale * (float) Math.sqrt(this.graph.getNodes().size());
    this.centerPull = 1 / scale;
  }

  public void setInterval(int interval) {
    this.interval = interval;
    // A running timer picks up the new interval at once; otherwise it is used by the next start().
    if (this.timer != null) {
      this.timer.setInterval(interval);
    }
  }

  private boolean isTimerRunning() {
    return this.timer != null && this.timer.isRunning();
  }

  public boolean start() {
    // Only one timer runs at a time, so a second start() returns false and changes nothing.
    if (isTimerRunning()) {
      return false;
    }
    this.timer = new Timer(this.interval) {
      @Override
      public boolean onTime() {
        // The callback returns false when there are no nodes or the layout has settled, and true
        // otherwise.
        if (ForceLayout.this.graph.nodes.isEmpty()) {
          return false;
        }
        iterate();
        ForceLayout.this.graph.update();
        if (isSettled()) {
          return false;
        }
        return true;
      }

      @Override
      public void onStop() {
      }
    };
    this.timer.start();
    return true;
  }

  protected void iterate() {

    List<Node2> nodes = graph.getNodes();
    int count = nodes.size();
    for (int i = 0; i < count; i++) {
      Node2 n1 = nodes.get(i);
      float extent1 = Math.max(n1.width, n1.height);
      for (int j = i + 1; j < count; j++) {
        Node2 n2 = nodes.get(j);
        float extent2 = Math.max(n2.width, n2.height);
        // Subtracting half of both extents measures the gap between the node outlines rather than
        // between their centres.
        float flyApartRadius = (extent1 + extent2) / 2;
        FloatVector diff = n1.minus(n2);
        float distance = diff.length();
        // For two 20x20 nodes with centres 60 apart, the gap is 60 - 20 = 40; with centres 30
        // apart it would be 10, which is raised to minDistance.
        distance = Math.max(minDistance, distance - flyApartRadius);
        FloatVector direction = diff.normalized();
        // Inverse-square law: a gap of 40 at repulsion 10000 gives 2 * 10000 / 1600 = 12.5, and
        // the minDistance floor of 20 caps it at 50.
        float r = 2.0f * repulsion * n1.mass * n2.mass / (distance * distance);

        // diff points from n2 toward n1, so a positive amount on n1 and a negative one on n2 push
        // them apart.
        n1.addForce(direction.times(r));
        n2.addForce(direction.times(-r));
      }
    }

    // 1. pull all the nodes toward the center of coordinates
    // make sure those that are unconnected don't get lost in the far corner. also tighten up related groups
    for (Node2 node : this.graph.getNodes()) {
      // The pull grows linearly with distance from the origin: a node at (500, 0) with centerPull
      // 0.01 gets (-5, 0).
      FloatVector towardCenter = node.times(-centerPull);
      node.addForce(towardCenter);
    }

    // 2.decipher links into spring forces
    if (attraction != 0f) {
      for (Link2 link : this.graph.getLinks()) {
        final float weight = link.weight;
        if (weight != 0) {
          Node2 n1 = link.getSource();
          Node2 n2 = link.getTarget();
          FloatVector delta = n2.minus(n1);
          float extent1 = Math.max(n1.width, n1.height);
          float extent2 = Math.max(n2.width, n2.height);
          // Uses the same outline-gap measure as the repulsion loop: centres 120 apart with two
          // 20-wide nodes give a gap of 100.
          float deltaLength = delta.length() - (extent1 + extent2) / 2;

          // The spring only pulls, never pushes: overlapping nodes give 0, and long links are
          // capped at scale * 5 (500 at scale 100).
          float springForce = Math.max(0, Math.min(scale * 5, deltaLength));
          FloatVector direction = delta.normalized();

          // With a gap of 100, weight 1 and attraction 1, each end gets 100 along delta, which
          // points from n1 to n2, so the nodes draw together.
          float f = springForce * weight * attraction;
          n1.addForce(direction.times(f));
          n2.addForce(direction.times(-f));
        }
      }
    }

    // 3. move the nodes
    for (Node2 node : this.graph.getNodes()) {
      // Velocity is (velocity + force * cooling) * friction, so with friction 0.5 any motion that
      // gets no further force halves on each step.
      node.velocity.copyFrom(node.velocity.plus(node.force.times(cooling)).times(friction));
      // addForce accumulates, so forces must be cleared here or they would carry over into the
      // next iterate() call.
      node.force.set(0, 0);
      node.copyFrom(node.plus(node.velocity.times(cooling)));
    }
  }

  public void stop() {
    if (this.isTimerRunning()) {
      this.timer.stop();
    }
  }

  public boolean isSettled() {
    // summate energy to see if we've settled down
    if (this.graph.nodes.isEmpty()) {
      return true;
    }
    float totalEnergy = 0;
    for (Node2 node : this.graph.getNodes()) {
      float speed = node.velocity.length();
      float energy = 0.5f * node.mass * speed * speed;
      totalEnergy += energy;
      // Stops summing as soon as the limit is passed, since the result can only be false from then
      // on.
      if (totalEnergy > this.maxEnergy) {
        return false;
      }
    }
    return totalEnergy < this.maxEnergy;
  }

  public void layout() {
    if (this.isTimerRunning()) {
      this.stop();
    }
    if (this.graph.nodes.isEmpty()) {
      return;
    }
    int count = this.graph.getNodes().size();
    int i = 0;
    // The condition runs iterate() count + 2 times before isSettled() is consulted (12 times for
    // 10 nodes), then keeps going until the graph settles; graph.update() is never called here.
    do {
      iterate();
    }
    while (i++ <= count || !isSettled());
  }
}
