/*
 * Routes the links of each stated node as orthogonal polylines that leave and re-enter that same
 * node's box, and reports how much extra room those detours need around it. Per-node RouteState
 * objects live in the states map and hold the links, eight lane tracks and margins. A caller fills
 * the states, then routeLinks stores points with graph.setPoints while advancing the tracks. The
 * maxLanes values it leaves drive computeSpacing, which publishes room at the x and x+width edges
 * as graph properties. They also drive updateBounds, which widens layer bands above and below.
 */
package calralia.core.layout;

import java.util.HashMap;
import java.util.Map;

final class OrthogonalRouter {
    public static RouteState defaultState = new RouteState();
    private ShapeModel graph;
    /**
     * Maps each node to its RouteState. stateOf fills it lazily, so a node has a state only once
     * stateOf has been called for it.
     */
    private Map states;
    /**
     * Supplies spacingFor, the per-lane step along a node edge used in routeLinks.
     */
    private HierarchyLayouter metrics;
    /**
     * Distance between nested detour lanes outside a node and the depth of a same-edge loop. It is
     * also the unit for the room totals in computeSpacing and updateBounds.
     */
    private double spacing = 20.0;

    public OrthogonalRouter(ShapeModel graph, HierarchyLayouter metrics) {
        this.metrics = metrics;
        this.graph = graph;
        this.states = new HashMap();
    }

    /**
     * Affects only later routing and room calculations; points already set keep the old spacing.
     */
    public final void setSpacing(double value) {
        this.spacing = value;
    }

    /**
     * Each margin is added to the lane count of its edge in routeLinks before spacingFor and
     * offsetFor give that edge's step and start offset; note the argument order top, right, left,
     * bottom.
     */
    public final void setMargins(DualChainGraph node, int top, int right, int left, int bottom) {
        // Nodes without a state are ignored, so margins set before stateOf was called are dropped;
        // hasState avoids creating a state here.
        if (hasState(node)) {
            RouteState state = stateOf(node);
            state.extraTop = top;
            state.extraBottom = bottom;
            state.extraLeft = left;
            state.extraRight = right;
        }

    }

    /**
     * Creates and stores an empty state on first use, so calling it makes hasState true and brings
     * the node into routeLinks, computeSpacing and updateBounds.
     */
    public final RouteState stateOf(DualChainGraph node) {
        RouteState state = (RouteState)states.get(node);
        if (state == null) {
            state = new RouteState();
            states.put(node, state);
        }

        return state;
    }

    public final boolean hasState(DualChainGraph node) {
        return states.containsKey(node);
    }

    /**
     * Publishes the room each stated node needs for its outer lanes under START_COST_KEY and END_COST_KEY;
     * clearSpacing removes both. Nodes without a state keep the sequence's starting value.
     */
    public final void computeSpacing() {
        ElementCursor leftTotals = ObjectStack.nodeDoubleSequence(new double[graph.getNodeCount()]);
        ElementCursor bottomTotals = ObjectStack.nodeDoubleSequence(new double[graph.getNodeCount()]);
        ElementCursor nodeCursor = graph.nodeCursor();

        while(nodeCursor.hasNext()) {
            DualChainGraph node = nodeCursor.currentNode();
            if (hasState(node)) {
                RouteState state = stateOf(node);
                // Room at the x edge is spacing times one less than the deeper of its two tracks.
                // With spacing 20, topLeftLanes.maxLanes 3 and leftLanes.maxLanes 1 this gives 20
                // * (3 - 1) = 40; a node without detours gives 0, because reset sets maxLanes to
                // 1.
                leftTotals.setDouble(node, spacing * (Math.max(state.topLeftLanes.maxLanes, state.leftLanes.maxLanes) - 1));
                // Room at the x+width edge comes from the deeper of bottomLeftLanes and
                // bottomRightLanes, computed the same way.
                bottomTotals.setDouble(node, spacing * (state.bottomLaneCount() - 1));
            }

            nodeCursor.next();
        }

        graph.putProperty(LayoutStrategy.START_COST_KEY, leftTotals);
        graph.putProperty(LayoutStrategy.END_COST_KEY, bottomTotals);
    }

    public final void clearSpacing() {
        graph.removeProperty(LayoutStrategy.START_COST_KEY);
        graph.removeProperty(LayoutStrategy.END_COST_KEY);
    }

    /**
     * Each link of a stated node gets a polyline around that node's own box, stored with
     * setPoints. Links take lanes in the order of state.links, and each detour raises the maxLanes
     * of the tracks it passes, so later links of the same node nest further out.
     */
    public final void routeLinks() {
        ElementCursor nodeCursor = graph.nodeCursor();

        while(nodeCursor.hasNext()) {
            DualChainGraph node = nodeCursor.currentNode();
            if (hasState(node)) {
                double x = graph.getX(node);
                double y = graph.getY(node);
                double width = graph.getWidth(node);
                double height = graph.getHeight(node);
                RouteState state = stateOf(node);
                // Lane counts per edge: the y+height and y edges are spread along width, the x and
                // x+width edges along height, and each adds its margin. Track sizes are set
                // membership, which reset below leaves untouched.
                int rightCount = state.rightLowerLanes.size() + state.rightUpperLanes.size() + state.extraRight;
                int topCount = state.bottomLanes.size() + state.topLanes.size() + state.extraTop;
                int leftCount = state.leftLanes.size() + state.topLeftLanes.size() + state.extraLeft;
                int bottomCount = state.bottomRightLanes.size() + state.bottomLeftLanes.size() + state.extraBottom;
                double rightSpacing = this.metrics.spacingFor(width, rightCount);
                double topSpacing = this.metrics.spacingFor(width, topCount);
                double bottomSpacing = this.metrics.spacingFor(height, bottomCount);
                double leftSpacing = this.metrics.spacingFor(height, leftCount);
                state.topOffset = HierarchyLayouter.offsetFor(width, topCount, topSpacing);
                state.leftOffset = HierarchyLayouter.offsetFor(height, leftCount, leftSpacing);
                state.rightOffset = HierarchyLayouter.offsetFor(width, rightCount, rightSpacing);
                state.bottomOffset = HierarchyLayouter.offsetFor(height, bottomCount, bottomSpacing);
                // Every pass starts each track at maxLanes 1 and offset 0, so calling routeLinks
                // again does not push detours further out than one pass would.
                state.bottomLanes.reset();
                state.topLanes.reset();
                state.rightUpperLanes.reset();
                state.rightLowerLanes.reset();
                state.bottomLeftLanes.reset();
                state.bottomRightLanes.reset();
                state.topLeftLanes.reset();
                state.leftLanes.reset();
                ElementCursor links = state.links.newCursor();

                while(links.hasNext()) {
                    Edge link = links.currentEdge();

                    // Side at the start; without a usable start constraint, the end constraint decides
                    ElementCursor startSides = graph.getProperty(GeometryUtil.SOURCE_FLAGS);
                    EdgeFlag requestedStart = null;
                    if (startSides != null) {
                        requestedStart = (EdgeFlag)startSides.getValue(link);
                    }

                    EdgeFlag startFlag;
                    // A missing start flag is derived from the end flag: forward gives 8, right 1,
                    // backward 4, left 2, and a missing end flag gives 1.
                    if (requestedStart == null || requestedStart.isNone()) {
                        ElementCursor fallbackEndSides = graph.getProperty(GeometryUtil.TARGET_FLAGS);
                        if (fallbackEndSides == null) {
                            startFlag = EdgeFlag.of((byte)1);
                        } else {
                            EdgeFlag fallbackEnd = (EdgeFlag)fallbackEndSides.getValue(link);
                            if (fallbackEnd == null || fallbackEnd.isNone()) {
                                startFlag = EdgeFlag.of((byte)1);
                            } else if (fallbackEnd.isForward()) {
                                startFlag = EdgeFlag.of((byte)8);
                            } else if (fallbackEnd.isRight()) {
                                startFlag = EdgeFlag.of((byte)1);
                            } else if (fallbackEnd.isBackward()) {
                                startFlag = EdgeFlag.of((byte)4);
                            } else if (fallbackEnd.isLeft()) {
                                startFlag = EdgeFlag.of((byte)2);
                            } else {
                                startFlag = requestedStart;
                            }
                        }
                    } else {
                        startFlag = requestedStart;
                    }

                    // Side at the end; without a usable end constraint, the start constraint decides
                    ElementCursor endSides = graph.getProperty(GeometryUtil.TARGET_FLAGS);
                    EdgeFlag requestedEnd = null;
                    if (endSides != null) {
                        requestedEnd = (EdgeFlag)endSides.getValue(link);
                    }

                    EdgeFlag endFlag;
                    // Mirrors the start case, except that a missing start flag gives 8 instead of
                    // 1. A link with no flags at all therefore gets start 1 and end 8, and takes a
                    // detour rather than a loop.
                    if (requestedEnd == null || requestedEnd.isNone()) {
                        ElementCursor fallbackStartSides = graph.getProperty(GeometryUtil.SOURCE_FLAGS);
                        if (fallbackStartSides == null) {
                            endFlag = EdgeFlag.of((byte)8);
                        } else {
                            EdgeFlag fallbackStart = (EdgeFlag)fallbackStartSides.getValue(link);
                            if (fallbackStart == null || fallbackStart.isNone()) {
                                endFlag = EdgeFlag.of((byte)8);
                            } else if (fallbackStart.isForward()) {
                                endFlag = EdgeFlag.of((byte)8);
                            } else if (fallbackStart.isRight()) {
                                endFlag = EdgeFlag.of((byte)1);
                            } else if (fallbackStart.isBackward()) {
                                endFlag = EdgeFlag.of((byte)4);
                            } else if (fallbackStart.isLeft()) {
                                endFlag = EdgeFlag.of((byte)2);
                            } else {
                                endFlag = requestedEnd;
                            }
                        }
                    } else {
                        endFlag = requestedEnd;
                    }

                    LinkedObjectList route = new LinkedObjectList();
                    // Equal values put both ends on one edge. The route is a four-point loop that
                    // leaves at one lane, goes out by spacing, steps to the next lane and returns.
                    // With x 100, topSpacing 10, topOffset 5 and offset 0, the forward loop uses
                    // columns 105 and 115, and the next loop starts at 125.
                    if (startFlag.getValue() == endFlag.getValue()) {
                        if (startFlag.isForward()) {
                            route.add(new Point2D(x + state.topLanes.offset * topSpacing + state.topOffset, y));
                            route.add(new Point2D(x + state.topLanes.offset * topSpacing + state.topOffset, y - this.spacing));
                            ++state.topLanes.offset;
                            route.add(new Point2D(x + state.topLanes.offset * topSpacing + state.topOffset, y - this.spacing));
                            route.add(new Point2D(x + state.topLanes.offset * topSpacing + state.topOffset, y));
                            ++state.topLanes.offset;
                            // A loop stays one spacing deep, so maxLanes is raised to at least 2
                            // rather than by one per loop. Detours on that edge then start beyond
                            // the loops.
                            state.topLanes.maxLanes = Math.max(state.topLanes.maxLanes, 2);
                        } else if (startFlag.isBackward()) {
                            route.add(new Point2D(x + state.rightUpperLanes.offset * rightSpacing + state.rightOffset, y + height));
                            route.add(new Point2D(x + state.rightUpperLanes.offset * rightSpacing + state.rightOffset, y + height + this.spacing));
                            ++state.rightUpperLanes.offset;
                            route.add(new Point2D(x + state.rightUpperLanes.offset * rightSpacing + state.rightOffset, y + height + this.spacing));
                            route.add(new Point2D(x + state.rightUpperLanes.offset * rightSpacing + state.rightOffset, y + height));
                            ++state.rightUpperLanes.offset;
                            state.rightUpperLanes.maxLanes = Math.max(state.rightUpperLanes.maxLanes, 2);
                        } else if (startFlag.isRight()) {
                            route.add(new Point2D(x, y + state.leftLanes.offset * leftSpacing + state.leftOffset));
                            route.add(new Point2D(x - this.spacing, y + state.leftLanes.offset * leftSpacing + state.leftOffset));
                            ++state.leftLanes.offset;
                            route.add(new Point2D(x - this.spacing, y + state.leftLanes.offset * leftSpacing + state.leftOffset));
                            route.add(new Point2D(x, y + state.leftLanes.offset * leftSpacing + state.leftOffset));
                            ++state.leftLanes.offset;
                            state.leftLanes.maxLanes = Math.max(state.leftLanes.maxLanes, 2);
                        } else if (startFlag.isLeft()) {
                            route.add(new Point2D(x + width, y + state.bottomRightLanes.offset * bottomSpacing + state.bottomOffset));
                            route.add(new Point2D(x + width + this.spacing, y + state.bottomRightLanes.offset * bottomSpacing + state.bottomOffset));
                            ++state.bottomRightLanes.offset;
                            route.add(new Point2D(x + width + this.spacing, y + state.bottomRightLanes.offset * bottomSpacing + state.bottomOffset));
                            route.add(new Point2D(x + width, y + state.bottomRightLanes.offset * bottomSpacing + state.bottomOffset));
                            ++state.bottomRightLanes.offset;
                            state.bottomRightLanes.maxLanes = Math.max(state.bottomRightLanes.maxLanes, 2);
                        }

                        this.graph.setPoints(link, route);
                    } else if (!startFlag.isForward() && !endFlag.isForward()) {
                        if (!startFlag.isBackward() && !endFlag.isBackward()) {
                            // This route joins the x edge to the x+width edge: out past x, down
                            // below the node beyond the deeper y+height track, across, and back
                            // up. Rows on both vertical edges are counted up from y+height.
                            route.add(new Point2D(x, y + height - state.topLeftLanes.offset * leftSpacing - state.leftOffset));
                            route.add(new Point2D(x - this.spacing * state.topLeftLanes.maxLanes, y + height - state.topLeftLanes.offset * leftSpacing - state.leftOffset));
                            route.add(new Point2D(x - this.spacing * state.topLeftLanes.maxLanes, y + height + this.spacing * state.rightLaneCount()));
                            route.add(new Point2D(x + width + this.spacing * state.bottomLeftLanes.maxLanes, y + height + this.spacing * state.rightLaneCount()));
                            route.add(new Point2D(x + width + this.spacing * state.bottomLeftLanes.maxLanes, y + height - state.bottomLeftLanes.offset * bottomSpacing - state.bottomOffset));
                            route.add(new Point2D(x + width, y + height - state.bottomLeftLanes.offset * bottomSpacing - state.bottomOffset));
                            // The route crosses the y+height corridor, so both of its tracks get
                            // deeper although neither gains an offset; later detours there pass
                            // outside this one.
                            ++state.topLeftLanes.offset;
                            ++state.topLeftLanes.maxLanes;
                            ++state.rightUpperLanes.maxLanes;
                            ++state.rightLowerLanes.maxLanes;
                            ++state.bottomLeftLanes.maxLanes;
                            ++state.bottomLeftLanes.offset;
                            if (endFlag.isRight()) {
                                route.reverse();
                            }

                            this.graph.setPoints(link, route);
                        } else if (!startFlag.isLeft() && !endFlag.isLeft()) {
                            if (startFlag.isRight() || endFlag.isRight()) {
                                route.add(new Point2D(x + state.rightUpperLanes.offset * rightSpacing + state.rightOffset, y + height));
                                route.add(new Point2D(x + state.rightUpperLanes.offset * rightSpacing + state.rightOffset, y + height + this.spacing * state.rightUpperLanes.maxLanes));
                                route.add(new Point2D(x - this.spacing * state.topLeftLanes.maxLanes, y + height + this.spacing * state.rightUpperLanes.maxLanes));
                                route.add(new Point2D(x - this.spacing * state.topLeftLanes.maxLanes, y + height - state.topLeftLanes.offset * leftSpacing - state.leftOffset));
                                route.add(new Point2D(x, y + height - state.topLeftLanes.offset * leftSpacing - state.leftOffset));
                                ++state.rightUpperLanes.offset;
                                ++state.rightUpperLanes.maxLanes;
                                ++state.topLeftLanes.offset;
                                ++state.topLeftLanes.maxLanes;
                                if (endFlag.isBackward()) {
                                    route.reverse();
                                }

                                this.graph.setPoints(link, route);
                            }
                        } else {
                            // Backward plus left: from a rightLowerLanes column counted in from
                            // x+width on the y+height edge, below the node, out past x+width and
                            // into a bottomLeftLanes row.
                            route.add(new Point2D(x + width - state.rightLowerLanes.offset * rightSpacing - state.rightOffset, y + height));
                            route.add(new Point2D(x + width - state.rightLowerLanes.offset * rightSpacing - state.rightOffset, y + height + this.spacing * state.rightLowerLanes.maxLanes));
                            route.add(new Point2D(x + width + this.spacing * state.bottomLeftLanes.maxLanes, y + height + this.spacing * state.rightLowerLanes.maxLanes));
                            route.add(new Point2D(x + width + this.spacing * state.bottomLeftLanes.maxLanes, y + height - state.bottomLeftLanes.offset * bottomSpacing - state.bottomOffset));
                            route.add(new Point2D(x + width, y + height - state.bottomLeftLanes.offset * bottomSpacing - state.bottomOffset));
                            ++state.rightLowerLanes.offset;
                            ++state.rightLowerLanes.maxLanes;
                            ++state.bottomLeftLanes.offset;
                            ++state.bottomLeftLanes.maxLanes;
                            if (endFlag.isBackward()) {
                                route.reverse();
                            }

                            this.graph.setPoints(link, route);
                        }
                    } else if (!startFlag.isLeft() && !endFlag.isLeft()) {
                        if (!startFlag.isRight() && !endFlag.isRight()) {
                            if (startFlag.isBackward() || endFlag.isBackward()) {
                                // Forward plus backward: from a bottomLanes column counted in from
                                // x+width on the y edge, above the node, and down beyond
                                // bottomLaneCount lanes past x+width. It continues below the node
                                // and up into a rightLowerLanes column. Its vertical segment runs
                                // along x+width, so both tracks there get deeper too.
                                route.add(new Point2D(x + width - state.bottomLanes.offset * topSpacing - state.topOffset, y));
                                route.add(new Point2D(x + width - state.bottomLanes.offset * topSpacing - state.topOffset, y - this.spacing * state.bottomLanes.maxLanes));
                                route.add(new Point2D(x + width + this.spacing * state.bottomLaneCount(), y - this.spacing * state.bottomLanes.maxLanes));
                                route.add(new Point2D(x + width + this.spacing * state.bottomLaneCount(), y + height + this.spacing * state.rightLowerLanes.maxLanes));
                                route.add(new Point2D(x + width - state.rightLowerLanes.offset * rightSpacing - state.rightOffset, y + height + this.spacing * state.rightLowerLanes.maxLanes));
                                route.add(new Point2D(x + width - state.rightLowerLanes.offset * rightSpacing - state.rightOffset, y + height));
                                ++state.bottomLanes.offset;
                                ++state.bottomLanes.maxLanes;
                                ++state.bottomLeftLanes.maxLanes;
                                ++state.bottomRightLanes.maxLanes;
                                ++state.rightLowerLanes.maxLanes;
                                ++state.rightLowerLanes.offset;
                                if (endFlag.isForward()) {
                                    route.reverse();
                                }

                                this.graph.setPoints(link, route);
                            }
                        } else {
                            // Forward plus right: from a topLanes column on the y edge, above the
                            // node, out past x and into a leftLanes row. With spacing 20 and
                            // leftLanes.maxLanes 1 the outer corner lies 20 left of the node; the
                            // next such detour lies at 40.
                            route.add(new Point2D(x + state.topLanes.offset * topSpacing + state.topOffset, y));
                            route.add(new Point2D(x + state.topLanes.offset * topSpacing + state.topOffset, y - this.spacing * state.topLanes.maxLanes));
                            route.add(new Point2D(x - this.spacing * state.leftLanes.maxLanes, y - this.spacing * state.topLanes.maxLanes));
                            route.add(new Point2D(x - this.spacing * state.leftLanes.maxLanes, y + state.leftLanes.offset * leftSpacing + state.leftOffset));
                            route.add(new Point2D(x, y + state.leftLanes.offset * leftSpacing + state.leftOffset));
                            ++state.topLanes.offset;
                            ++state.topLanes.maxLanes;
                            ++state.leftLanes.offset;
                            ++state.leftLanes.maxLanes;
                            if (endFlag.isForward()) {
                                route.reverse();
                            }

                            this.graph.setPoints(link, route);
                        }
                    } else {
                        // Forward plus left: from a bottomLanes column on the y edge, above the
                        // node, past the x+width edge and into a bottomRightLanes row counted down
                        // from y.
                        route.add(new Point2D(x + width - state.bottomLanes.offset * topSpacing - state.topOffset, y));
                        route.add(new Point2D(x + width - state.bottomLanes.offset * topSpacing - state.topOffset, y - this.spacing * state.bottomLanes.maxLanes));
                        route.add(new Point2D(x + width + this.spacing * state.bottomRightLanes.maxLanes, y - this.spacing * state.bottomLanes.maxLanes));
                        route.add(new Point2D(x + width + this.spacing * state.bottomRightLanes.maxLanes, y + state.bottomRightLanes.offset * bottomSpacing + state.bottomOffset));
                        route.add(new Point2D(x + width, y + state.bottomRightLanes.offset * bottomSpacing + state.bottomOffset));
                        ++state.bottomLanes.offset;
                        ++state.bottomLanes.maxLanes;
                        ++state.bottomRightLanes.offset;
                        ++state.bottomRightLanes.maxLanes;
                        if (endFlag.isForward()) {
                            route.reverse();
                        }

                        this.graph.setPoints(link, route);
                    }

                    links.next();
                }
            }

            nodeCursor.next();
        }
    }

    /**
     * layers and bands are parallel; bands needs at least layers.length entries. Insets only
     * grow, to fit the outermost detours of any stated node in the layer. With spacing 20 and
     * three lanes an inset becomes at least 40.
     */
    final void updateBounds(NodeList[] layers, Bounds[] bands) {
        for(int i = 0; i < layers.length; ++i) {
            NodeList layer = layers[i];
            Bounds bounds = bands[i];
            ElementCursor nodes = layer.newCursor();

            while(nodes.hasNext()) {
                DualChainGraph node = nodes.currentNode();
                if (hasState(node)) {
                    RouteState state = stateOf(node);
                    // Uses the maxLanes values left by the last routeLinks pass; before any
                    // routing each track holds 1, so it adds no room. Tracks on the y edge feed
                    // the room above and tracks on the y+height edge the room below.
                    bounds.detourRoomAbove = Math.max(bounds.detourRoomAbove, this.spacing * (Math.max(state.bottomLanes.maxLanes, state.topLanes.maxLanes) - 1));
                    bounds.detourRoomBelow = Math.max(bounds.detourRoomBelow, this.spacing * (state.rightLaneCount() - 1));
                }

                nodes.next();
            }
        }

    }

    /**
     * A lane corridor along one node edge. maxLanes is how many lanes deep detours reach outside
     * the edge; it starts at 1, so (maxLanes - 1) * spacing is the extra room. offset is the next
     * free lane position along the edge, multiplied by that edge's step in routeLinks.
     */
    static final class Track extends NodeSet {
        int maxLanes;
        double offset;

        final void reset() {
            this.maxLanes = 1;
            this.offset = 0.0;
        }

        Track() {
            this.reset();
        }
    }

    /**
     * Per-node routing data. On the y edge, topLanes count from x and bottomLanes from x+width; on
     * the y+height edge, rightUpperLanes from x and rightLowerLanes from x+width. On the x edge,
     * leftLanes count from y and topLeftLanes from y+height; on the x+width edge, bottomRightLanes
     * from y and bottomLeftLanes from y+height.
     */
    static final class RouteState {
        NodeSet links;
        Track topLanes;
        Track bottomLanes;
        Track rightUpperLanes;
        Track rightLowerLanes;
        Track bottomRightLanes;
        Track bottomLeftLanes;
        Track leftLanes;
        Track topLeftLanes;
        /**
         * Margins from setMargins, each added to the lane count of its edge.
         */
        int extraTop;
        int extraRight;
        int extraLeft;
        int extraBottom;
        /**
         * Start offsets from offsetFor for the y, y+height, x+width and x edges in that order.
         * They are recomputed on each routeLinks pass and added to every lane position on their
         * edge.
         */
        double topOffset;
        double rightOffset;
        double bottomOffset;
        double leftOffset;

        /**
         * Depth of the y+height corridor; it sets the room below in updateBounds and how far below
         * the node x-to-x+width detours run.
         */
        final int rightLaneCount() {
            return Math.max(this.rightLowerLanes.maxLanes, this.rightUpperLanes.maxLanes);
        }

        /**
         * Depth of the x+width corridor; it sets the END_COST_KEY room and the outer column of
         * forward-plus-backward detours.
         */
        final int bottomLaneCount() {
            return Math.max(this.bottomLeftLanes.maxLanes, this.bottomRightLanes.maxLanes);
        }

        RouteState() {
            this.links = new NodeSet();
            this.topLanes = new Track();
            this.bottomLanes = new Track();
            this.rightUpperLanes = new Track();
            this.rightLowerLanes = new Track();
            this.bottomRightLanes = new Track();
            this.bottomLeftLanes = new Track();
            this.leftLanes = new Track();
            this.topLeftLanes = new Track();
        }
    }
}
