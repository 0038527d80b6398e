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
  private double springForce;
  private ElapsedTimer timer;
  private double repulsion;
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
  public final void useFullRepulsion() {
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
    // With edgeStiffness 2 this is 0.25. With idealLength 80, repulsion is 0.25/80 = 0.003125 and
    // repulsionStrength is 0.25*80^3 = 128000.
    springConstant = 1 / (2 * edgeStiffness);
    // Stays 0 unless forceScale is set; after useFullRepulsion it is 0.25*2/4 = 0.125.
    springForce = springConstant * forceScale / (idealLength * 0.05);
    repulsion = springConstant * Math.pow(idealLength, -1);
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
    ElementCursor i = null;
    Traverser.applyStyles(shape, true);
    nodes = new ForceNode[index];
    i = shape.nodeCursor();
    while (i.hasNext()) {
      DualChainGraph n = i.currentNode();
      ForceNode node = new ForceNode(n, minDistance, idealLength, nodeCount, random, shape);
      // Filled back to front; the pick loop later reorders this array freely.
      nodes[--index] = node;
      totalLength += node.edgeLength;
      sumSquares += node.edgeLength * node.edgeLength;
      centroid.sumX += node.posX;
      centroid.sumY += node.posY;
      centroid.sumZ += node.posZ;
      // Slots are addressed by getIndex, so each node's index must be unique and below
      // nodeCount. The force loops and applyPositions read every slot.
      nodeByIndex[n.getIndex()] = node;
      i.next();
    }
    initial = false;
    if (nodes.length <= 0) return false;
    return true;
  }

  // Adds forces and advances node coordinates until the total step length
  // drops below the tolerance or the iteration limit is reached.
  private void performLayout() {
    Vector3 direction = new Vector3();
    double area, k, pushForce;
    long tick = 0;
    // Iteration budget is max(3n^2 + 20n, 10000); 100 nodes gives 32000.
    long ticks = Math.max((long) (iterationFactor * (nodes.length * nodes.length) + 20 * nodes.length), 10000);
    // With tolerance 1 this equals n, so the run stops once the mean step length is at most 1.
    double tolFactor = tolerance * tolerance * nodes.length;
    int stCount = checkInterval;
    try {
      while (totalLength > tolFactor && tick < ticks) {
        // The mask keeps i non-negative after the long tick passes the int range.
        int i = (int) ((tick) & 0x7fffffffL);
        int kk;
        ForceNode node;
        double h2;
        // choose next node at random (one at a time)
        {
          ForceNode t = null;
          // kk counts down from n-1 to 0 on each pass of n ticks. A random node from 0..kk is
          // swapped into slot kk, so each pass visits every node exactly once in random order.
          kk = nodes.length - (i % nodes.length) - 1;
          i = random.nextInt(kk + 1);
          t = nodes[i];
          nodes[i] = nodes[kk];
          nodes[kk] = t;
          node = t;
        }
        // The post-decrement makes the check run every checkInterval+1 picks. On timeout, tick
        // jumps to ticks so the loop ends after the current move.
        if (stCount-- == 0) {
          if (timer.elapsed() > timeLimit) {
            tick = ticks;
          }
          GeometryUtil.checkInterrupted();
          stCount = checkInterval;
        }
        // add slight random jitter
        area = 0.05 * (node.edgeLength + 2);
        if (area > 0) {
          direction.sumX = random.nextDoubleInRange(-area, area);
          direction.sumY = random.nextDoubleInRange(-area, area);
          direction.sumZ = random.nextDoubleInRange(-area, area);
        }
        // add force toward "centre of gravity"
        if (springForce != 0) {
          // The centroid fields hold coordinate sums; dividing by nodeCount gives the mean
          // position.
          k = centroid.sumX / nodeCount;
          pushForce = centroid.sumY / nodeCount;
          area = centroid.sumZ / nodeCount;
          direction.sumX += (k - node.posX) * springForce;
          direction.sumY += (pushForce - node.posY) * springForce;
          direction.sumZ += (area - node.posZ) * springForce;
        }
        // add force toward the Z plane of the centroid
        direction.sumZ += (centroid.sumZ / nodeCount - node.posZ) *
            idealLength * nodeCount / sumSquares;
        if (initial) {
          double a = 0, b = 0, c = 0;// distance 3-space...
          stamp++;
          node.visitStamp = stamp;
          // add spring forces...
          {
            for (Edge e = node.node.rightHead(); e != null; e = e.getSecondLink()) {
              ForceNode n2 = nodeByIndex[e.getSource().getIndex()];
              n2.visitStamp = stamp;
              h2 = n2.posX - node.posX;
              pushForce = n2.posY - node.posY;
              area = n2.posZ - node.posZ;
              k = Math.sqrt(h2 * h2 + pushForce * pushForce + area * area);
              if (k != 0) {
                // real spring force:
                double r = (node.radius + n2.radius);
                //noinspection ConstantConditions
                //noinspection SuspiciousArrayCast
                double springForce = ((double[]) null)[e.getIndex()];
                double rr = Math.max(1.0E-6, k - r);
                double c2 = (-springForce / (rr * rr) + rr * rr * springForce) / k;
                c += area * c2;
                b += pushForce * c2;
                a += h2 * c2;
              }
            }
          }
          // add spring forces...
          {
            for (Edge e = node.node.leftHead(); e != null; e = e.getFirstLink()) {
              ForceNode n2 = nodeByIndex[e.getTarget().getIndex()];
              n2.visitStamp = stamp;
              h2 = n2.posX - node.posX;
              pushForce = n2.posY - node.posY;
              area = n2.posZ - node.posZ;
              k = Math.sqrt(h2 * h2 + pushForce * pushForce + area * area);
              if (k != 0) {
                // real spring force:
                double r = (node.radius + n2.radius);
                //noinspection ConstantConditions
                //noinspection SuspiciousArrayCast
                double springForce = ((double[]) null)[e.getIndex()];
                double rr = Math.max(1.0E-6, k - r);
                double c2 = (-springForce / (rr * rr) + rr * rr * springForce) / k;
                c += area * c2;
                b += pushForce * c2;
                a += h2 * c2;
              }
            }
          }
          direction.sumX += a;
          direction.sumY += b;
          direction.sumZ += c;
          a = 0;
          b = 0;
          c = 0;// distance 3-space...
          for (i = nodeCount - 1; i >= 0; --i) {
            ForceNode n2 = nodeByIndex[i];
            if (n2.visitStamp != node.visitStamp) {
              h2 = (node.posX - n2.posX);
              pushForce = (node.posY - n2.posY);
              area = (node.posZ - n2.posZ);
              k = h2 * h2 + pushForce * pushForce + area * area;
              if (k != 0) {
                k = Math.sqrt(k);
                double e = Math.max(1E-6, k - (node.radius + n2.radius));
                // real repulsive force:
                area = repulsionStrength / (e * e * k);
                c += area * (node.posZ - n2.posZ);
                b += area * (node.posY - n2.posY);
                a += area * (node.posX - n2.posX);
              }
            }
          }
          direction.sumX += a;
          direction.sumY += b;
          direction.sumZ += c;
        } else {
          double a = 0, b = 0, c = 0;// distance 3-space...
          // add spring forces...
          {
            for (Edge e = node.node.rightHead(); e != null; e = e.getSecondLink()) {
              ForceNode n2 = nodeByIndex[e.getSource().getIndex()];
              h2 = n2.posX - node.posX;
              pushForce = n2.posY - node.posY;
              area = n2.posZ - node.posZ;
              k = Math.sqrt(h2 * h2 + pushForce * pushForce + area * area);
              // Neighbours whose boundaries touch or overlap get no spring pull. With gap 80 the
              // magnitude is 80^2*0.003125 = 20.
              double gap = k - (n2.radius + node.radius);
              if (gap <= 0) continue;
              double f = gap * gap * repulsion / k;
              c += area * f;
              b += pushForce * f;
              a += h2 * f;
            }
          }
          // add spring forces...
          {
            for (Edge e = node.node.leftHead(); e != null; e = e.getFirstLink()) {
              ForceNode n2 = nodeByIndex[e.getTarget().getIndex()];
              h2 = n2.posX - node.posX;
              pushForce = n2.posY - node.posY;
              area = n2.posZ - node.posZ;
              k = Math.sqrt(h2 * h2 + pushForce * pushForce + area * area);
              double gap = k - (n2.radius + node.radius);
              if (gap <= 0) continue;
              double f = gap * gap * repulsion / k;
              c += area * f;
              b += pushForce * f;
              a += h2 * f;
            }
          }
          direction.sumX += a;
          direction.sumY += b;
          direction.sumZ += c;
          a = 0;
          b = 0;
          c = 0; // distance 3-space...
          // Covers every node, neighbours included; the node itself drops out through k != 0, as
          // does any node at the same position.
          for (i = nodeCount - 1; i >= 0; --i) {
            ForceNode n2 = nodeByIndex[i];
            h2 = (node.posX - n2.posX);
            pushForce = (node.posY - n2.posY);
            area = (node.posZ - n2.posZ);
            k = h2 * h2 + pushForce * pushForce + area * area;
            if (k != 0) {
              k = Math.sqrt(k);
              double e = k - (node.radius + n2.radius);
              // real repulsive force:
              if (e <= 0) area = repulsionStrength / (k * 1E-8);
              else area = repulsionStrength / (e * e * k);
              c += area * (node.posZ - n2.posZ);
              b += area * (node.posY - n2.posY);
              a += area * (node.posX - n2.posX);
            }
          }
          direction.sumX += a;
          direction.sumY += b;
          direction.sumZ += c;
        }
        double t = Math.sqrt(direction.sumX * direction.sumX + direction.sumY * direction.sumY + direction.sumZ * direction.sumZ);
        // stepLength starts at 0.0001, so the first move of a node already updates its history.
        if (t != 0 && node.stepLength != 0) {
          // compute dot product of node's direction and step direction: result is in range -1...1
          double factor2 = (direction.sumX * node.dirX + direction.sumY * node.dirY + direction.sumZ * node.dirZ) / (t * node.stepLength);
          // Old contributions are removed before the change and re-added after it, so the running
          // totals stay consistent.
          sumSquares -= node.edgeLength * node.edgeLength;
          totalLength -= node.edgeLength;
          // adjust length based on history:
          if ((node.lastDelta * factor2) > 0) node.edgeLength += factor2 * 0.45;
          else node.edgeLength += factor2 * 0.15;
          if (node.edgeLength > maxLength) node.edgeLength = maxLength;
          else if (node.edgeLength < 0.1) node.edgeLength = 0.1;
          totalLength += node.edgeLength;
          sumSquares += node.edgeLength * node.edgeLength;
          node.lastDelta = factor2;
        }
        double len2 = t;
        if (len2 > 0) {
          // The node moves exactly edgeLength along the force direction, whatever the force
          // magnitude.
          double scale = node.edgeLength / len2;
          double h = direction.sumX * scale;
          pushForce = direction.sumY * scale;
          area = direction.sumZ * scale;
          node.posX += h;
          node.posY += pushForce;
          node.posZ += area;
          // Centroid sums follow each move incrementally instead of being recomputed.
          centroid.sumX += h;
          centroid.sumY += pushForce;
          centroid.sumZ += area;
          node.stepLength = len2;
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
      for (int t = nodeByIndex.length - 1; t >= 0; --t) {
        ForceNode node = nodeByIndex[t];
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
