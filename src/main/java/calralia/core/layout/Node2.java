/*
 * A graph node that is itself its position vector, carrying the velocity and the accumulated force
 * that ForceLayout updates each step. width and height set its extent for the outline-gap measure,
 * and mass scales repulsion and divides incoming forces.
 */
package calralia.core.layout;

import calralia.Point;
import calralia.model.Identifiable;

public final class Node2 extends FloatVector implements Identifiable {

  float width = 20;
  float height = 20;
  private int id;
  float mass = 1;
  FloatVector velocity;
  FloatVector force;

  Object data;

  @Override
  public int getId() {
    return this.id;
  }

  public Node2(int id) {
    super();
    this.id = id;
    this.velocity = new FloatVector(0, 0);
    this.force = new FloatVector(0, 0);
  }

  public void setLocation(Point point) {
    float x = (float) point.x;
    float y = (float) point.y;
    this.set(x, y);
    // Moving a node by hand also drops its momentum and pending force, so the layout restarts it
    // at rest.
    this.velocity = new FloatVector(0, 0);
    this.force = new FloatVector(0, 0);
  }

  void addForce(final FloatVector amount) {
    // Forces accumulate until ForceLayout clears them; dividing by mass means a node of mass 2
    // moves half as much.
    this.force = this.force.plus(amount.dividedBy(this.mass));
  }

  @Override
  public String toString() {
    return this.id + " - " + super.toString();
  }
}
