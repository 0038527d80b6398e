package calralia.core.layout;

/**
 * Force-directed graph layout using a spring-embedder with 3D positioning.
 * <p>
 * This renderer places nodes according to an iterative force simulation:
 * <ul>
 * <li>repulsive forces between all nodes</li>
 * <li>spring forces along edges</li>
 * <li>a centering force toward the gravity point</li>
 * <li>random jitter to avoid local minima</li>
 * </ul>
 */
public final class ForceDirectedLayout extends AbstractRenderer {
  /**
   * Visit counter, raised per visited node so neighbours can be marked without clearing earlier
   * marks.
   */
  private int stamp;
  private ShapeModel graph;
  private ForceNode[] nodeByIndex;
  private int nodeCount;
  private ForceNode[] nodes;
  private SeededRandom random;
  private boolean initial = true;

  /**
   * Maximum allowed time for a layout run.
   */
  private long timeLimit = 300 * 1000;

  /**
   * Multiplier of the force pulling nodes toward the centroid; 0 disables it.
   */
  private double forceScale = 0;

  private double minDistanceRatio = 0.65;
  /**
   * Evaluates to 1.0; squared and multiplied by the node count it becomes the stop threshold for
   * totalLength.
   */
  private double tolerance = Math.max(0.1, 1.0);
  private double idealLength = 80;

  private int checkInterval = 1000;
  private double iterationFactor = 3.0;
  private double centerPull;
  private ElapsedTimer timer;
  private double attraction;
  private double repulsionStrength;
  private double edgeStiffness = 2.0;
  private double springConstant;
  private double totalLength;
  private double sumSquares;
  private Vector3 centroid;
  private double maxLength;

  /**
   * Sets the multiplier of the centroid force to 2.
   */
  public final void useCenterPull() {
    forceScale = 2.0;
  }

  /**
   * Runs the layout on the given shape model.
   */
  @Override
  public final void renderModel(ShapeModel shape) {
    if (shape == null) return;
    graph = shape;
    if (!readGraph(shape)) return;
    performLayout();
  }

  // Loads graph data into the internal force nodes, returns true when succeeded.
  private boolean readGraph(ShapeModel shape) {
    if (shape == null || shape.getNodeCount() <= 0) return false;
    graph = shape;
    stamp = 1;
    timer = new ElapsedTimer();
    nodeCount = shape.getNodeSize();
    nodeByIndex = new ForceNode[nodeCount];
    // The time and interrupt check runs every 1 + 100000/n picks; for example, 1000 nodes gives
    // every 101 picks.
    checkInterval = 1 + 100000 / nodeCount;
    // With edgeStiffness 2 this is 0.25. With idealLength 80, attraction is 0.25/80 = 0.003125 and
    // repulsionStrength is 0.25*80^3 = 128000.
    springConstant = 1 / (2 * edgeStiffness);
    // Stays 0 unless forceScale is set; after useCenterPull it is 0.25*2/4 = 0.125.
    centerPull = springConstant * forceScale / (idealLength * 0.05);
    attraction = springConstant * Math.pow(idealLength, -1);
    repulsionStrength = springConstant * Math.pow(idealLength, 3);
    totalLength = 0;
    sumSquares = 0;
    centroid = new Vector3();
    // Upper bound for any node's step length; 1600 with the defaults.
    maxLength = Math.max(20 * idealLength, 10);
    // populate node and assign edge lengths recording total length:
    random = new SeededRandom((byte) 0);
    // Starting step length of every node: max(0.1, min(0.65*80, 1600)) = 52 with the defaults.
    double minDistance = Math.max(0.1, Math.min(minDistanceRatio * idealLength, maxLength)); // min distance relative to ideal lengths...
    int index = nodeCount;
    ElementCursor cursor = null;
    Traverser.applyStyles(shape, true);
    nodes = new ForceNode[index];
    cursor = shape.nodeCursor();
    while (cursor.hasNext()) {
      DualChainGraph graphNode = cursor.currentNode();
      ForceNode node = new ForceNode(graphNode, minDistance, idealLength, nodeCount, random, shape);
      // Filled back to front; the pick loop later reorders this array freely.
      nodes[--index] = node;
      totalLength += node.edgeLength;
      sumSquares += node.edgeLength * node.edgeLength;
      centroid.sumX += node.posX;
      centroid.sumY += node.posY;
      centroid.sumZ += node.posZ;
      // Slots are addressed by getIndex, so each node's index must be unique and below
      // nodeCount. The force loops and applyPositions read every slot.
      nodeByIndex[graphNode.getIndex()] = node;
      cursor.next();
    }
    initial = false;
    if (nodes.length <= 0) return false;
    return true;
  }

  // Adds forces and advances node coordinates until the total step length
  // drops below the tolerance or the iteration limit is reached.
  private void performLayout() {
    Vector3 direction = new Vector3();
    double dz, distance, dy;
    long tick = 0;
    // Iteration budget is max(3n^2 + 20n, 10000); 100 nodes gives 32000.
    long maxTicks = Math.max((long) (iterationFactor * (nodes.length * nodes.length) + 20 * nodes.length), 10000);
    // With tolerance 1 this equals n, so the run stops once the mean step length is at most 1.
    double stopLength = tolerance * tolerance * nodes.length;
    int untilCheck = checkInterval;
    try {
      while (totalLength > stopLength && tick < maxTicks) {
        // The mask keeps i non-negative after the long tick passes the int range.
        int i = (int) ((tick) & 0x7fffffffL);
        int last;
        ForceNode node;
        double dx;
        // choose next node at random (one at a time)
        {
          ForceNode picked = null;
          // last counts down from n-1 to 0 on each pass of n ticks. A random node from 0..last is
          // swapped into slot last, so each pass visits every node exactly once in random order.
          last = nodes.length - (i % nodes.length) - 1;
          i = random.nextInt(last + 1);
          picked = nodes[i];
          nodes[i] = nodes[last];
          nodes[last] = picked;
          node = picked;
        }
        // The post-decrement makes the check run every checkInterval+1 picks. On timeout, tick
        // jumps to maxTicks so the loop ends after the current move.
        if (untilCheck-- == 0) {
          if (timer.elapsed() > timeLimit) {
            tick = maxTicks;
          }
          GeometryUtil.checkInterrupted();
          untilCheck = checkInterval;
        }
        // add slight random jitter
        double jitter = 0.05 * (node.edgeLength + 2);
        if (jitter > 0) {
          direction.sumX = random.nextDoubleInRange(-jitter, jitter);
          direction.sumY = random.nextDoubleInRange(-jitter, jitter);
          direction.sumZ = random.nextDoubleInRange(-jitter, jitter);
        }
        // add force toward "centre of gravity"
        if (centerPull != 0) {
          // The centroid fields hold coordinate sums; dividing by nodeCount gives the mean
          // position.
          direction.sumX += (centroid.sumX / nodeCount - node.posX) * centerPull;
          direction.sumY += (centroid.sumY / nodeCount - node.posY) * centerPull;
          direction.sumZ += (centroid.sumZ / nodeCount - node.posZ) * centerPull;
        }
        // add force toward the Z plane of the centroid
        direction.sumZ += (centroid.sumZ / nodeCount - node.posZ) *
            idealLength * nodeCount / sumSquares;
        if (initial) {
          double fx = 0, fy = 0, fz = 0;// distance 3-space...
          stamp++;
          node.visitStamp = stamp;
          // add spring forces...
          {
            for (Edge e = node.node.rightHead(); e != null; e = e.nextInTargetChain()) {
              ForceNode n2 = nodeByIndex[e.getSource().getIndex()];
              n2.visitStamp = stamp;
              dx = n2.posX - node.posX;
              dy = n2.posY - node.posY;
              dz = n2.posZ - node.posZ;
              distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
              if (distance != 0) {
                // real spring force:
                double r = (node.radius + n2.radius);
                //noinspection ConstantConditions
                //noinspection SuspiciousArrayCast
                double springForce = ((double[]) null)[e.getIndex()];
                double rr = Math.max(1.0E-6, distance - r);
                double c2 = (-springForce / (rr * rr) + rr * rr * springForce) / distance;
                fz += dz * c2;
                fy += dy * c2;
                fx += dx * c2;
              }
            }
          }
          // add spring forces...
          {
            for (Edge e = node.node.leftHead(); e != null; e = e.nextInSourceChain()) {
              ForceNode n2 = nodeByIndex[e.getTarget().getIndex()];
              n2.visitStamp = stamp;
              dx = n2.posX - node.posX;
              dy = n2.posY - node.posY;
              dz = n2.posZ - node.posZ;
              distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
              if (distance != 0) {
                // real spring force:
                double r = (node.radius + n2.radius);
                //noinspection ConstantConditions
                //noinspection SuspiciousArrayCast
                double springForce = ((double[]) null)[e.getIndex()];
                double rr = Math.max(1.0E-6, distance - r);
                double c2 = (-springForce / (rr * rr) + rr * rr * springForce) / distance;
                fz += dz * c2;
                fy += dy * c2;
                fx += dx * c2;
              }
            }
          }
          direction.sumX += fx;
          direction.sumY += fy;
          direction.sumZ += fz;
          fx = 0;
          fy = 0;
          fz = 0;// distance 3-space...
          for (i = nodeCount - 1; i >= 0; --i) {
            ForceNode n2 = nodeByIndex[i];
            if (n2.visitStamp != node.visitStamp) {
              dx = (node.posX - n2.posX);
              dy = (node.posY - n2.posY);
              dz = (node.posZ - n2.posZ);
              distance = dx * dx + dy * dy + dz * dz;
              if (distance != 0) {
                distance = Math.sqrt(distance);
                double e = Math.max(1E-6, distance - (node.radius + n2.radius));
                // real repulsive force:
                double factor = repulsionStrength / (e * e * distance);
                fz += factor * (node.posZ - n2.posZ);
                fy += factor * (node.posY - n2.posY);
                fx += factor * (node.posX - n2.posX);
              }
            }
          }
          direction.sumX += fx;
          direction.sumY += fy;
          direction.sumZ += fz;
        } else {
          double fx = 0, fy = 0, fz = 0;// distance 3-space...
          // add spring forces...
          {
            for (Edge e = node.node.rightHead(); e != null; e = e.nextInTargetChain()) {
              ForceNode n2 = nodeByIndex[e.getSource().getIndex()];
              dx = n2.posX - node.posX;
              dy = n2.posY - node.posY;
              dz = n2.posZ - node.posZ;
              distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
              // Neighbours whose boundaries touch or overlap get no spring pull. With gap 80 the
              // magnitude is 80^2*0.003125 = 20.
              double gap = distance - (n2.radius + node.radius);
              if (gap <= 0) continue;
              double f = gap * gap * attraction / distance;
              fz += dz * f;
              fy += dy * f;
              fx += dx * f;
            }
          }
          // add spring forces...
          {
            for (Edge e = node.node.leftHead(); e != null; e = e.nextInSourceChain()) {
              ForceNode n2 = nodeByIndex[e.getTarget().getIndex()];
              dx = n2.posX - node.posX;
              dy = n2.posY - node.posY;
              dz = n2.posZ - node.posZ;
              distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
              double gap = distance - (n2.radius + node.radius);
              if (gap <= 0) continue;
              double f = gap * gap * attraction / distance;
              fz += dz * f;
              fy += dy * f;
              fx += dx * f;
            }
          }
          direction.sumX += fx;
          direction.sumY += fy;
          direction.sumZ += fz;
          fx = 0;
          fy = 0;
          fz = 0; // distance 3-space...
          // Covers every node, neighbours included; the node itself drops out through distance != 0,
          // as does any node at the same position.
          for (i = nodeCount - 1; i >= 0; --i) {
            ForceNode n2 = nodeByIndex[i];
            dx = (node.posX - n2.posX);
            dy = (node.posY - n2.posY);
            dz = (node.posZ - n2.posZ);
            distance = dx * dx + dy * dy + dz * dz;
            if (distance != 0) {
              distance = Math.sqrt(distance);
              double e = distance - (node.radius + n2.radius);
              // real repulsive force:
              double factor;
              if (e <= 0) factor = repulsionStrength / (distance * 1E-8);
              else factor = repulsionStrength / (e * e * distance);
              fz += factor * (node.posZ - n2.posZ);
              fy += factor * (node.posY - n2.posY);
              fx += factor * (node.posX - n2.posX);
            }
          }
          direction.sumX += fx;
          direction.sumY += fy;
          direction.sumZ += fz;
        }
        double forceLength = Math.sqrt(direction.sumX * direction.sumX + direction.sumY * direction.sumY + direction.sumZ * direction.sumZ);
        // stepLength starts at 0.0001, so the first move of a node already updates its history.
        if (forceLength != 0 && node.stepLength != 0) {
          // compute dot product of node's direction and step direction: result is in range -1...1
          double alignment = (direction.sumX * node.dirX + direction.sumY * node.dirY + direction.sumZ * node.dirZ) / (forceLength * node.stepLength);
          // Old contributions are removed before the change and re-added after it, so the running
          // totals stay consistent.
          sumSquares -= node.edgeLength * node.edgeLength;
          totalLength -= node.edgeLength;
          // adjust length based on history:
          if ((node.lastDelta * alignment) > 0) node.edgeLength += alignment * 0.45;
          else node.edgeLength += alignment * 0.15;
          if (node.edgeLength > maxLength) node.edgeLength = maxLength;
          else if (node.edgeLength < 0.1) node.edgeLength = 0.1;
          totalLength += node.edgeLength;
          sumSquares += node.edgeLength * node.edgeLength;
          node.lastDelta = alignment;
        }
        if (forceLength > 0) {
          // The node moves exactly edgeLength along the force direction, whatever the force
          // magnitude.
          double scale = node.edgeLength / forceLength;
          dx = direction.sumX * scale;
          dy = direction.sumY * scale;
          dz = direction.sumZ * scale;
          node.posX += dx;
          node.posY += dy;
          node.posZ += dz;
          // Centroid sums follow each move incrementally instead of being recomputed.
          centroid.sumX += dx;
          centroid.sumY += dy;
          centroid.sumZ += dz;
          node.stepLength = forceLength;
          node.dirX = direction.sumX;
          node.dirY = direction.sumY;
          node.dirZ = direction.sumZ;
        }
        ++tick;
      }
    } finally {
      // Positions are written even when the loop exits through an exception.
      applyPositions();
    }
  }

  private void applyPositions() {
    {
      for (int index = nodeByIndex.length - 1; index >= 0; --index) {
        ForceNode node = nodeByIndex[index];
        // Only x and y are kept; z is dropped.
        graph.setCenter(node.node, node.posX, node.posY);
      }
    }
  }

  final static class ForceNode {
    ForceNode(DualChainGraph node, double minDistance, double idealLength, int count, SeededRandom random, ShapeModel graph) {
      this.node = node;
      stepLength = 0.0001;
      edgeLength = minDistance;
      lastDelta = 1;
      // A quarter of width plus height; a 40x20 shape gets radius 15.
      radius = (graph.getWidth(node) + graph.getHeight(node)) / 4;
      // Start cube half-width is 0.45*idealLength*sqrt(n); 100 nodes with length 80 gives 360.
      double r = 0.45 * idealLength * Math.sqrt(count);
      posX = random.nextDoubleInRange(-r, r);
      posY = random.nextDoubleInRange(-r, r);
      posZ = random.nextDoubleInRange(-r, r);
    }

    public DualChainGraph node;           // reference to a graph node
    public double dirX, dirY, dirZ, stepLength; // force vector and its magnitude from the most recent move
    public int visitStamp;              // stamp of the most recent visit
    public double edgeLength;             // current movement length of this node
    public double posX, posY, posZ;      // x, y, and z positions
    public double radius;
    public double lastDelta;              // alignment factor from the previous move
  }

  final static class Vector3 {
    double sumX, sumY, sumZ;
  }
}
