package calralia.core.layout;

/**
 * The balanced rules apply only while balanced is set, the node has left edges and its first left
 * edge has a stored angle. Otherwise RadialLayout's own behaviour is used.
 */
final class BalancedPlacer extends RadialLayout {
    ElementCursor angleMap;
    boolean balanced = false;
    private double maxSpread = 90.0;
    
    @Override
    protected final void resolveOverlap(DualChainGraph host) {
        if (!buildBoundary(host)) {
            super.resolveOverlap(host);
            return;
        }
        double balance = getSpacingFactor();
        double capacity = arcFor(host);
        // With capacity 270, free is 45 and wall is 315, so children are packed from 45 up to 315.
        double free = (360 - capacity) / 2;
        double wall = capacity + free;
        NodeSet beams = new NodeSet(host.iterateLeft());
        // There is no other exit. The loop returns only when the children fit before the wall and
        // none strays more than maxSpread degrees from its stored angle. Each failed round
        // multiplies the radius of the left-end nodes by (spacing factor + 1).
        while (true) {
            measureChildAngles(host);
            double pos = (360 - capacity) / 2;
            ChainNode block = null;
            NodeInfo coil = null;
            for (ChainNode iter = beams.firstNode(); iter != null; iter = iter.getPrev()) {
                Edge lead = (Edge) iter.getValue();
                NodeInfo enter = infoOf(lead.getTarget());
                double alpha = angleMap.getDouble(lead);
                // A positive drift means the stored angle lies ahead of the packed position, and
                // it becomes slack (margin) before the child. A negative drift pulls pos back by
                // half the shortfall, capped at half the child's span. That shift is then taken
                // back from earlier margins.
                double drift = alpha
                        - (pos + enter.rightAngle);
                if (drift >= 0 && alpha + enter.leftAngle >= wall) {
                    if (pos + enter.totalAngle() > wall)
                        drift = 2 * (wall - (alpha + enter.leftAngle));
                    else
                        drift = wall - pos - enter.totalAngle();
                }
                enter.margin = 0;
                if (drift >= 0) {
                    enter.margin = drift;
                    block = iter;
                    coil = enter;
                } else {
                    double epsilon;
                    if (-drift > enter.leftAngle + enter.rightAngle)
                        epsilon = (enter.leftAngle + enter.rightAngle) / 2;
                    else
                        epsilon = drift / (double) -2;
                    pos -= epsilon;
                    if (pos <= wall && pos + enter.totalAngle() > wall) {
                        pos += epsilon;
                        epsilon = pos + enter.totalAngle() - wall;
                        pos -= epsilon;
                    }
                    
                    // take the shift back from the margins of earlier children
                    for (; block != null && epsilon > coil.margin;
                            coil = infoOf(((Edge) block.getValue()).getTarget())) {
                        epsilon -= coil.margin;
                        coil.margin = 0;
                        if ((block = block.getNext()) == null) {
                            coil = null;
                            break;
                        }
                    }
                    if (block != null)
                        coil.margin -= epsilon;
                    else
                        pos += epsilon;
                }
                pos += enter.totalAngle();
            }
            if (pos <= wall) {
                double maxSlant = 0;
                double pace = (360 - capacity) / 2;
                ElementCursor iter = host.iterateLeft();
                while (iter.hasNext()) {
                    Edge tie = (Edge) iter.currentEdge();
                    DualChainGraph atom = tie.getTarget();
                    double alpha = (double) angleMap.getDouble(tie);
                    NodeInfo enter = infoOf(atom);
                    double lurch = pace + enter.margin + enter.rightAngle;
                    if (maxSlant < Math.abs(lurch - alpha))
                        maxSlant = Math.abs(lurch - alpha);
                    pace += enter.totalAngle();
                    iter.next();
                }
                if (maxSlant <= maxSpread)
                    return;
            }
            ElementCursor extreme = host.iterateLeftEnds();
            for (; extreme.hasNext(); extreme.next())
                infoOf((DualChainGraph) extreme.currentNode()).radius *= (balance + 1);
        }
    }
    
    @Override
    protected final double arcFor(DualChainGraph corn) {
        if (!buildBoundary(corn))
            return super.arcFor(corn);
        if (corn.countRight() == 0)
            return getFullAngle();
        else
            return getArcAngle();
    }
    
    private boolean buildBoundary(DualChainGraph visible) {
        return balanced && visible.countLeft() != 0
                && angleMap.getValue(visible.leftHead()) != null;
    }
}
