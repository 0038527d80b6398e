/*
 * Places the children of a node in a radial layout inside an arc so that each child stays close to
 * an angle stored for its edge. When that mode is off, or no stored angle exists, it uses the
 * inherited behaviour instead. resolveOverlap repeats two passes. The packing pass borrows space
 * from the margins of earlier children, and the checking pass measures the largest deviation from
 * the stored angles. After each failed round it enlarges the radii of the left-end nodes. arcFor
 * and resolveOverlap share the usesStoredAngles test.
 */
package calralia.core.layout;

final class BalancedPlacer extends RadialLayout {
    /**
     * Holds stored angles per edge, in degrees, read with getDouble. Whether it has a value for
     * parent.leftHead() decides if stored-angle placement applies. RadialLayouter assigns it
     * before rendering.
     */
    ElementCursor angleMap;
    /**
     * False by default, so both overrides defer to the superclass until it is set.
     */
    boolean balanced = false;
    /**
     * The largest allowed difference, in degrees, between a child's final centre angle and its
     * stored angle.
     */
    private double maxSpread = 90.0;
    
    @Override
    protected final void resolveOverlap(DualChainGraph parent) {
        if (!usesStoredAngles(parent)) {
            super.resolveOverlap(parent);
            return;
        }
        double spacingFactor = getSpacingFactor();
        double arc = arcFor(parent);
        // With arc 270, start is 45 and end is 315, so children are packed from 45 up to 315.
        double start = (360 - arc) / 2;
        double end = arc + start;
        NodeSet edges = new NodeSet(parent.iterateLeft());
        // There is no other exit. The loop returns only when the children fit before the end and
        // none strays more than maxSpread degrees from its stored angle. Each failed round
        // multiplies the radius of the left-end nodes by (spacing factor + 1).
        while (true) {
            measureChildAngles(parent);
            double pos = (360 - arc) / 2;
            ChainNode slackNode = null;
            NodeInfo slackInfo = null;
            // First pass: pos is the running start angle. drift is how far the stored angle lies
            // beyond the centre the child would get at pos.
            for (ChainNode iter = edges.firstNode(); iter != null; iter = iter.getSuccessor()) {
                Edge edge = (Edge) iter.getValue();
                NodeInfo info = infoOf(edge.getTarget());
                double storedAngle = angleMap.getDouble(edge);
                double drift = storedAngle
                        - (pos + info.rightAngle);
                // A child that would cross end gets a reduced drift, so it stays inside the arc.
                if (drift >= 0 && storedAngle + info.leftAngle >= end) {
                    if (pos + info.totalAngle() > end)
                        drift = 2 * (end - (storedAngle + info.leftAngle));
                    else
                        drift = end - pos - info.totalAngle();
                }
                info.margin = 0;
                // Spare drift becomes this child's margin, and the child becomes the nearest one
                // that later children can borrow from.
                if (drift >= 0) {
                    info.margin = drift;
                    slackNode = iter;
                    slackInfo = info;
                } else {
                    double shift;
                    // Negative drift pulls pos back by half the overlap, capped at half the
                    // child's width. For example, drift -10 gives a shift of 5, and drift -40 with
                    // width 30 gives 15.
                    if (-drift > info.leftAngle + info.rightAngle)
                        shift = (info.leftAngle + info.rightAngle) / 2;
                    else
                        shift = drift / -2;
                    pos -= shift;
                    // If pulling back still leaves the child crossing end, the shift becomes
                    // exactly the overrun, so the child ends at end.
                    if (pos <= end && pos + info.totalAngle() > end) {
                        pos += shift;
                        shift = pos + info.totalAngle() - end;
                        pos -= shift;
                    }
                    
                    // take the shift back from the margins of earlier children
                    for (; slackNode != null && shift > slackInfo.margin;
                            slackInfo = infoOf(((Edge) slackNode.getValue()).getTarget())) {
                        shift -= slackInfo.margin;
                        slackInfo.margin = 0;
                        if ((slackNode = slackNode.getPredecessor()) == null) {
                            slackInfo = null;
                            break;
                        }
                    }
                    // Any shift the walk did not absorb comes off the margin where it stopped. If
                    // the walk ran past the first child, pos gets the rest back.
                    if (slackNode != null)
                        slackInfo.margin -= shift;
                    else
                        pos += shift;
                }
                pos += info.totalAngle();
            }
            // Second pass: replays the positions with their margins to find the largest deviation
            // from the stored angles.
            if (pos <= end) {
                double maxDeviation = 0;
                double position = (360 - arc) / 2;
                ElementCursor cursor = parent.iterateLeft();
                while (cursor.hasNext()) {
                    Edge edge = cursor.currentEdge();
                    DualChainGraph child = edge.getTarget();
                    double storedAngle = angleMap.getDouble(edge);
                    NodeInfo info = infoOf(child);
                    double angle = position + info.margin + info.rightAngle;
                    if (maxDeviation < Math.abs(angle - storedAngle))
                        maxDeviation = Math.abs(angle - storedAngle);
                    position += info.totalAngle();
                    cursor.next();
                }
                if (maxDeviation <= maxSpread)
                    return;
            }
            ElementCursor children = parent.iterateLeftEnds();
            for (; children.hasNext(); children.next())
                infoOf(children.currentNode()).radius *= (spacingFactor + 1);
        }
    }
    
    @Override
    protected final double arcFor(DualChainGraph parent) {
        if (!usesStoredAngles(parent))
            return super.arcFor(parent);
        if (parent.countRight() == 0)
            return getFullAngle();
        else
            return getArcAngle();
    }
    
    private boolean usesStoredAngles(DualChainGraph parent) {
        return balanced && parent.countLeft() != 0
                && angleMap.getValue(parent.leftHead()) != null;
    }
}
