/*
 * Prepares and finishes the coordinate stage of a layered layout whose edges carry per-end bend
 * flags, working on one ShapeModel together with an OrthogonalRouter. installBendFlags swaps the
 * network's SOURCE_FLAGS and TARGET_FLAGS for per-edge flags derived through dummyMap and
 * reversedMap, and restoreBendFlags puts the saved ones back. layoutLayers then moves every bent
 * edge end onto a 1x1 helper node placed next to its owner in the same layer, spaces ports along
 * each node's two sides and reports lane counts to the router. assignCoordinates must follow: it
 * groups those helpers per owner through the shared owner property, shifts layers apart to make
 * room, rebuilds each edge's path back to its owner, deletes the helpers and lets the router
 * route. dispose releases owner and restores the flags.
 */
package calralia.core.layout;

import java.util.Comparator;

final class HierarchyLayouter
{
    /**
     * Returned by sourceBend for every edge while no sourceFlags property is installed, so
     * classification still yields a flag before installBendFlags runs or when hasBends is false.
     */
    private static EdgeFlag defaultSourceFlag = EdgeFlag.of((byte) 2);
    /**
     * The target-side counterpart, returned by targetBend while targetFlags is null.
     */
    private static EdgeFlag defaultTargetFlag = EdgeFlag.of((byte) 1);
    /**
     * Vertical step between stacked detour segments in assignCoordinates and the per-link room
     * reserved above and below layers; setSpacing also forwards it to the router.
     */
    private double spacing = 20;
    private ShapeModel network;
    /**
     * Layer map supplied by the caller; each helper node is given its owner's value so it sits in
     * the owner's layer.
     */
    private ElementCursor nodeLayers;
    
    /**
     * Node property created by layoutLayers that maps each helper node to the real node it serves,
     * while real nodes read null. assignCoordinates relies on it to tell helpers from real nodes,
     * and dispose releases it.
     */
    private ElementCursor owner;
    /**
     * Holds a LayerInfo for each real node during assignCoordinates; helpers read null. Released
     * at the end of that method.
     */
    private ElementCursor layerInfo;
    /**
     * Per-edge EdgeFlag for the source end, built by installBendFlags and installed under
     * SOURCE_FLAGS; null while not installed.
     */
    private ElementCursor sourceFlags;
    private ElementCursor targetFlags;
    /**
     * Whatever SOURCE_FLAGS and TARGET_FLAGS held before installBendFlags replaced them;
     * restoreBendFlags writes these back and nulls them.
     */
    private ElementCursor savedSourceFlags;
    private ElementCursor savedTargetFlags;
    /**
     * Start and end offsets an edge had before its end was moved onto a helper and reset to
     * ORIGIN; both properties live from layoutLayers until assignCoordinates releases them.
     */
    private ElementCursor savedStartOffsets;
    private ElementCursor savedEndOffsets;
    /**
     * Maps dummy nodes to the Edge they stand in for, with null marking a real node. It also
     * decides which edges get ports in layoutLayers.
     */
    private ElementCursor dummyMap;
    /**
     * Boolean per edge; when set, installBendFlags swaps the source and target flags for that
     * edge.
     */
    private ElementCursor reversedMap;
    
    /**
     * Fixed in the constructor; when false, flag installation and restoring are skipped entirely.
     */
    private boolean hasBends;
    private GraphHolder bendHelper;
    /**
     * Shares lane state with this class: layoutLayers reads its RouteState per node and reports
     * margins, and assignCoordinates passes it bounds and lets it route last.
     */
    private OrthogonalRouter router;
    
    /**
     * Fraction of one port pitch left free at each end of a side in spacingFor.
     */
    private double gapRatio = 0.5;
    
    /**
     * Stores references to the caller's maps. The router is created with this instance so it can
     * call back, and it must exist before setSpacing is used.
     */
    public HierarchyLayouter(
    ShapeModel network, 
    ElementCursor layerMap, 
    ElementCursor dummyMap, 
    ElementCursor reversedMap)
    {
        this.network = network;
        this.nodeLayers = layerMap;
        this.dummyMap = dummyMap;
        this.reversedMap = reversedMap;
        // Bend flags are handled only when the network carries a SOURCE_FLAGS or TARGET_FLAGS property.
        // Without either, installBendFlags and restoreBendFlags return at once.
        hasBends = (network.getProperty(GeometryUtil.SOURCE_FLAGS) != null) ||
                   (network.getProperty(GeometryUtil.TARGET_FLAGS) != null);
        
        bendHelper = new GraphHolder(network);
        router = new OrthogonalRouter(network, this);
    }
    
    /**
     * Keeps the local value and the router's value in step; the local one drives the vertical
     * stacking in assignCoordinates.
     */
    public final void setSpacing(double value)
    {
        spacing = value;
        
        router.setSpacing(value);
    }
    
    /**
     * Installs the bend flags for the ordering stage and passes layerCount through unchanged.
     */
    public final int prepareOrdering(int layerCount)
    {
        installBendFlags();
        
        return layerCount;
    }
    
    /**
     * Restores the network's own flag properties after ordering; the layers are returned as given.
     */
    public final NodeList[] restoreBends(NodeList[] layers)
    {
        restoreBendFlags();
        
        return layers;
    }
    
    /**
     * Inserts a helper node beside each node for every bent edge end, assigns port offsets to the
     * remaining edges and tells the router each node's lane margins. Helpers stay in the layer
     * lists and keep the owner entries that assignCoordinates later reads, so this must run first.
     * The start and end offsets of moved edge ends are saved and reset to ORIGIN.
     */
    public final NodeList[] layoutLayers(NodeList[] layers)
    {
        // Flags must be in place before classification, because sourceBend and targetBend fall
        // back to the defaults while the properties are null.
        installBendFlags();
        
        // Created fresh on each call; assignCoordinates and dispose use the instance made here.
        owner = network.createNodeProperty();
        savedStartOffsets = network.createEdgeProperty();
        savedEndOffsets = network.createEdgeProperty();
        
        // Scratch sets reused for every node; each one is cleared at the start of every node's
        // pass.
        NodeSet leftBentLinks = new NodeSet();
        NodeSet rightBentLinks = new NodeSet();
        NodeSet plainSourceLinks = new NodeSet();
        NodeSet plainTargetLinks = new NodeSet();
        NodeSet backwardBentSourceLinks = new NodeSet();
        NodeSet backwardBentTargetLinks = new NodeSet();
        NodeSet forwardBentTargetLinks = new NodeSet();
        NodeSet forwardBentSourceLinks = new NodeSet();
        NodeSet helpedLinks = new NodeSet();
        // backwardBentSourceLinks and forwardBentTargetLinks are never filled, as such flags count
        // as plain.
        
        // Position of each node inside its layer
        ElementCursor nodeWeight = network.createNodeProperty();
        
        // Records each node's index within its layer, so a layer a, b, c gives 0, 1 and 2. Helpers
        // later get fractional weights around their owner's index.
        for (int i = 0; i < layers.length; i++)
        {
            NodeList nodes = layers[i];
            
            int count = 0;
            ElementCursor cursor = nodes.newCursor();
            while (cursor.hasNext())
            {
                nodeWeight.setDouble(cursor.currentNode(), count);
                cursor.next();
                count++;
            }
        }
        
        // Both comparators are built over nodeWeight, so they are made after the numbering pass
        // and used only while nodeWeight is still allocated.
        Comparator byTargetPosition = ObjectStack.secondaryComparator(nodeWeight);
        Comparator bySourcePosition = ObjectStack.primaryComparator(nodeWeight);
        
        // Walks the linked layer list directly, because helpers are inserted into it during the
        // walk and current is moved past them.
        for (int i = 0; i < layers.length; i++)
        {
            NodeList layer = layers[i];
            
            ChainNode current = layer.firstNode();
            while (current != null)
            {
                DualChainGraph node = (DualChainGraph)current.getValue();
                
                // Edge lists are sorted before classification, so helpers are created in sorted
                // order within each group.
                node.sortLeft(byTargetPosition);
                node.sortRight(bySourcePosition);
                
                leftBentLinks.clear();
                rightBentLinks.clear();
                plainSourceLinks.clear();
                plainTargetLinks.clear();
                
                backwardBentSourceLinks.clear();
                backwardBentTargetLinks.clear();
                
                forwardBentTargetLinks.clear();
                forwardBentSourceLinks.clear();
                
                helpedLinks.clear();
                
                // Edges from iterateLeft are classified by their source flag and, if plain, later
                // get start offsets on the +h/2 side.
                ElementCursor sourceCursor = node.iterateLeft();
                while (sourceCursor.hasNext())
                {
                    Edge link = sourceCursor.currentEdge();
                    // null appears once flags are installed but the edge was given no source flag,
                    // for example when both its ends are dummies.
                    EdgeFlag bend = sourceBend(link);
                    // A missing, backward or none flag counts as a plain source edge. Right- and
                    // forward-bent edges go into helpedLinks and get helpers placed before the node.
                    if ((bend != null) && !bend.isBackward() && !bend.isNone())
                    {
                        if (bend.isLeft())
                        {
                            leftBentLinks.add(link);
                        }
                        else if (bend.isRight())
                        {
                            rightBentLinks.add(link);
                            helpedLinks.add(link);
                        }
                        else if (bend.isForward())
                        {
                            forwardBentSourceLinks.add(link);
                            helpedLinks.add(link);
                        }
                    }
                    else
                    {
                        plainSourceLinks.add(link);
                    }
                    
                    sourceCursor.next();
                }
                
                
                // Mirror of the source pass for iterateRight edges, read by target flag: here a
                // forward flag counts as plain and a backward one is helped.
                ElementCursor targetCursor = node.iterateRight();
                while (targetCursor.hasNext())
                {
                    Edge link = targetCursor.currentEdge();
                    EdgeFlag bend = targetBend(link);
                    if ((bend != null) && !bend.isForward() && !bend.isNone())
                    {
                        if (bend.isLeft())
                        {
                            leftBentLinks.add(link);
                        }
                        else if (bend.isRight())
                        {
                            rightBentLinks.add(link);
                            helpedLinks.add(link);
                        }
                        else if (bend.isBackward())
                        {
                            backwardBentTargetLinks.add(link);
                            helpedLinks.add(link);
                        }
                    }
                    else
                    {
                        plainTargetLinks.add(link);
                    }
                    
                    targetCursor.next();
                }
                
                // The node's index from nodeWeight; helper weights are placed just before or just
                // after it.
                double pivot = nodeWeight.getDouble(node);
                // Helpers for right-bent, forward source and backward target ends go before the
                // node, with weights from pivot - 0.4 in steps of 0.1 / k. Example: pivot 2 and
                // three links give 1.6, about 1.633 and about 1.667, all between the previous node
                // at 1 and this node.
                if (!helpedLinks.isEmpty())
                {
                    double weight = pivot - 0.4;
                    double delta = 0.1 / helpedLinks.size();
                    do
                    {
                        // Links are taken in insertion order and each helper is inserted directly
                        // before the node, so the helpers keep that order in the layer.
                        Edge link = helpedLinks.removeFirstEdge();
                        // An end on the node's source side is moved onto the helper, which becomes
                        // the edge's new source; otherwise the helper becomes its new target.
                        if (link.getSource() == node)
                        {
                            DualChainGraph helper = network.createNode();
                            owner.setValue(helper, link.getSource());
                            // Helpers are 1x1 so they take almost no room in the layer.
                            network.setSize(helper, 1, 1);
                            nodeLayers.setValue(helper, nodeLayers.getValue(node));
                            nodeWeight.setDouble(helper, weight);
                            
                            // The old start offset is saved before it is reset to ORIGIN on the
                            // edge that now leaves the helper.
                            savedStartOffsets.setValue(link, network.getStartOffset(link));
                            network.setStartOffset(link, GeometryUtil.ORIGIN);
                            
                            ShapeModel.reconnect(link, helper, link.getTarget());
                            layer.insertBefore(helper, current);
                        }
                        else
                        {
                            DualChainGraph helper = network.createNode();
                            owner.setValue(helper, link.getTarget());
                            network.setSize(helper, 1, 1);
                            nodeLayers.setValue(helper, nodeLayers.getValue(node));
                            
                            nodeWeight.setDouble(helper, weight);
                            // Same as the source branch, but for the end offset.
                            savedEndOffsets.setValue(link, network.getEndOffset(link));
                            network.setEndOffset(link, GeometryUtil.ORIGIN);
                            ShapeModel.reconnect(link, link.getSource(), helper);
                            
                            layer.insertBefore(helper, current);
                        }
                        
                        weight += delta;
                    }
                    while (!helpedLinks.isEmpty());
                }
                
                // The loop below empties leftBentLinks, so its size is kept for setMargins.
                int leftBent = leftBentLinks.size();
                // Left-bent helpers go after the node with weights from pivot + 0.1 in steps of
                // 0.1 / k, so two links at pivot 2 give 2.1 and 2.15, still below the next node at
                // 3.
                if (!leftBentLinks.isEmpty())
                {
                    double weight = pivot + 0.1;
                    double delta = 0.1 / leftBentLinks.size();
                    do
                    {
                        // Each helper is inserted after the previous one, so they keep removal
                        // order to the right of the node.
                        Edge link = leftBentLinks.removeFirstEdge();
                        if (link.getSource() == node)
                        {
                            DualChainGraph helper = network.createNode();
                            owner.setValue(helper, link.getSource());
                            network.setSize(helper, 1, 1);
                            nodeLayers.setValue(helper, nodeLayers.getValue(node));
                            nodeWeight.setDouble(helper, weight);
                            
                            savedStartOffsets.setValue(link, network.getStartOffset(link));
                            network.setStartOffset(link, GeometryUtil.ORIGIN);
                            
                            ShapeModel.reconnect(link, helper, link.getTarget());
                            // current becomes the inserted helper, so the getSuccessor step at the end
                            // of this iteration starts from the last helper rather than from the
                            // node.
                            current = layer.insertAfter(helper, current);
                        }
                        else
                        {
                            DualChainGraph helper = network.createNode();
                            owner.setValue(helper, link.getTarget());
                            network.setSize(helper, 1, 1);
                            nodeLayers.setValue(helper, nodeLayers.getValue(node));
                            
                            nodeWeight.setDouble(helper, weight);
                            savedEndOffsets.setValue(link, network.getEndOffset(link));
                            network.setEndOffset(link, GeometryUtil.ORIGIN);
                            ShapeModel.reconnect(link, link.getSource(), helper);
                            
                            current = layer.insertAfter(helper, current);
                        }
                        
                        weight += delta;
                    }
                    while (!leftBentLinks.isEmpty());
                }
                
                // Nodes the router keeps no state for use the shared default, whose lane lists are
                // read here only for their sizes.
                OrthogonalRouter.RouteState state = OrthogonalRouter.defaultState;
                if (router.hasState(node))
                {
                    state = router.stateOf(node);
                }
                
                // Slots along the +h/2 side, in order: router upper lanes, backward-bent target
                // helpers, the node's own left edges, backward-bent source helpers and router
                // lower lanes. The port walk starts after the first two groups.
                int leftLanes = state.rightUpperLanes.size() + backwardBentTargetLinks.size() +
                    node.countLeft() + backwardBentSourceLinks.size() + state.rightLowerLanes.size();
                if (leftLanes > 0)
                {
                    // Offsets are relative to the node's centre, with x running from -w/2 to w/2.
                    // Example: w 100 and 4 lanes give space 25 and offset 12.5, so ports at -37.5,
                    // -12.5, 12.5 and 37.5; a single lane gives space 0 and a port at 0.
                    double portY = network.getHeight(node) / 2;
                    double w = network.getWidth(node);
                    double space = spacingFor(w, leftLanes);
                    double portX = w * -0.5 + offsetFor(network.getWidth(node), leftLanes, space)
                        + space * (state.rightUpperLanes.size() + backwardBentTargetLinks.size());
                    ElementCursor cursor = node.iterateLeft();
                    while (cursor.hasNext())
                    {
                        Edge link = cursor.currentEdge();
                        hasSourceBend(link);
                        // An edge whose source is a dummy gets no port and does not
                        // advance portX.
                        if (dummyMap.getValue(link.getSource()) == null)
                        {
                            network.getEdgeGeometry(link).setStartOffset(new Point2D(portX, portY));
                            portX += space;
                        }
                        
                        cursor.next();
                        
                    }
                }
                
                // Slots along the -h/2 side, in order: top lanes, forward-bent source helpers, the
                // node's right edges, forward-bent target helpers and bottom lanes.
                int rightLanes = state.topLanes.size() + forwardBentSourceLinks.size() +
                    node.countRight() + forwardBentTargetLinks.size() + state.bottomLanes.size();
                if (rightLanes > 0)
                {
                    double w = network.getWidth(node);
                    double space = spacingFor(w, rightLanes);
                    // The same layout applies on the -h/2 side, with ports starting past the top
                    // lanes and the forwardBentSourceLinks slots.
                    double portX = w * -0.5 + offsetFor(w, rightLanes, space)
                        + space * (state.topLanes.size() + forwardBentSourceLinks.size());
                    double portY = -network.getHeight(node) / 2;
                    ElementCursor cursor = node.iterateRight();
                    while (cursor.hasNext())
                    {
                        Edge link = cursor.currentEdge();
                        hasTargetBend(link);
                        // As on the other side, an edge into a dummy gets no end offset and takes
                        // no slot.
                        if (dummyMap.getValue(link.getTarget()) == null)
                        {
                            network.getEdgeGeometry(link).setEndOffset(new Point2D(portX, portY));
                            portX += space;
                        }
                        
                        cursor.next();
                    }
                }
                
                // Margins go only to nodes the router tracks, as four counts: forward, backward,
                // then the right-bent and left-bent totals.
                if (router.hasState(node))
                {
                    router.setMargins(node, node.countRight() + forwardBentTargetLinks.size() + 0 + forwardBentSourceLinks.size(),
                        backwardBentSourceLinks.size() + node.countLeft() + backwardBentTargetLinks.size(), rightBentLinks.size() + 0, leftBent);
                }
                
                // Helpers inserted before the node were already passed and current now sits on the
                // last helper inserted after it, so this step lands on the next original node;
                // helpers are never visited as nodes themselves.
                current = current.getSuccessor();
            }
            
        }
        
        // nodeWeight is only needed for sorting and helper placement, so it is released before the
        // router works.
        network.releaseNodeProperty(nodeWeight);
        
        // Runs once, after every node's margins have been reported.
        router.computeSpacing();
        
        return layers;
    }
    
    /**
     * Clears the router's spacing and returns the layers unchanged.
     */
    public final NodeList[] clearSpacing(NodeList[] layers)
    {
        router.clearSpacing();
        
        return layers;
    }
    
    /**
     * Turns the helper layout back into edge geometry and needs owner from an earlier layoutLayers
     * call. It groups each real node's helpers into a LayerInfo, measures and shifts every layer
     * to make room for detours, drops helpers from the layer lists, rebuilds each moved edge end
     * as an orthogonal path back to its owner and deletes the helper, then straightens edges near
     * the layer border before the router routes all links.
     */
    public final void assignCoordinates(NodeList[] layers)
    {
        layerInfo = network.createNodeProperty();
        for (int i = 0; i < layers.length; i++)
        {
            NodeList layer = layers[i];
            
            ChainNode current = layer.firstNode();
            while (current != null)
            {
                DualChainGraph node = (DualChainGraph)current.getValue();
                // Only real nodes get a LayerInfo; helpers are reached through the neighbour walks
                // below.
                if (owner.getValue(node) == null)
                {
                    NodeList leftNodes = new NodeList();
                    NodeList rightNodes = new NodeList();
                    NodeList topNodes = new NodeList();
                    NodeList bottomNodes = new NodeList();
                    
                    NodeList leftLinks = new NodeList();
                    NodeList rightLinks = new NodeList();
                    NodeSet topLinks = new NodeSet();
                    NodeSet bottomLinks = new NodeSet();
                    
                    layerInfo.setValue(node, new LayerInfo(leftNodes, rightNodes, topNodes, bottomNodes,
                        leftLinks, rightLinks, topLinks, bottomLinks));
                    
                    // Filled before any helper edge is reconnected back to the node, so these sets
                    // hold only the edges the node carries at this point.
                    topLinks.addAllFrom(node.iterateRight());
                    bottomLinks.addAllFrom(node.iterateLeft());
                    
                    // Collect the helper nodes placed around the node on both sides
                    ChainNode neighbour = current.getPredecessor();
                    // Helpers before the node are gathered by walking predecessors until reaching
                    // a node with another owner; addFirst keeps their layer order.
                    while (neighbour != null)
                    {
                        if (owner.getValue(neighbour.getValue()) != node)
                        {
                            break;
                        }
                        DualChainGraph sibling = (DualChainGraph)neighbour.getValue();
                        
                        // bendOf reads the flag the same way layoutLayers classified the edge: by
                        // source flag for a helper with one left edge, otherwise by target flag.
                        EdgeFlag bend = bendOf(sibling);
                        // Before the node, right-bent ends go to rightNodes, forward ends to
                        // bottomNodes and backward ends to rightLinks.
                        if (bend.isRight())
                        {
                            rightNodes.addFirst(sibling);
                        }
                        else if (bend.isForward())
                        {
                            bottomNodes.addFirst(sibling);
                        }
                        else if (bend.isBackward())
                        {
                            rightLinks.addFirst(sibling);
                        }
                        
                        neighbour = neighbour.getPredecessor();
                    }
                    
                    neighbour = current.getSuccessor();
                    while (neighbour != null)
                    {
                        if (owner.getValue(neighbour.getValue()) != node)
                        {
                            break;
                        }
                        DualChainGraph sibling = (DualChainGraph)neighbour.getValue();
                        
                        EdgeFlag bend = bendOf(sibling);
                        // After the node, left-bent ends go to leftNodes; add keeps layer order.
                        if (bend.isLeft())
                        {
                            leftNodes.add(sibling);
                        }
                        else if (bend.isForward())
                        {
                            topNodes.add(sibling);
                        }
                        else if (bend.isBackward())
                        {
                            leftLinks.add(sibling);
                        }
                        
                        neighbour = neighbour.getSuccessor();
                    }
                    
                    // Resume at the first node past this node's helpers in the getSuccessor direction.
                    // null ends the layer.
                    current = neighbour;
                }
                else
                {
                    // Helpers met before their owner are skipped here and collected when the owner
                    // is reached.
                    current = current.getSuccessor();
                }
                
            }
            
        }
        
        // One slot per layer plus one more, which this method leaves unset before handing the
        // array to router.updateBounds.
        final Bounds[] borders = new Bounds[layers.length + 1];
        for (int j = 0; j < layers.length; j++)
        {
            NodeList layer = layers[j];
            
            // Each layer's Bounds is filled here and enlarged by the loops below.
            Bounds border = borders[j] = new Bounds();
            
            // top starts at MAX_VALUE and bottom at -MAX_VALUE so that the first node sets both.
            // Afterwards top is the smallest getTop and bottom the largest getTop() +
            // getHeight() in the layer. An empty layer keeps these extremes.
            border.top = Double.MAX_VALUE;
            border.bottom = -Double.MAX_VALUE;
            
            ElementCursor nodes = layer.newCursor();
            while (nodes.hasNext())
            {
                DualChainGraph node = nodes.currentNode();
                
                ElementCursor geometry = network.getNodeGeometry(node);
                border.top = Math.min(border.top, geometry.getTop());
                border.bottom = Math.max(border.bottom, geometry.getTop() + geometry.getHeight());
                
                nodes.next();
            }
        }
        
        // The detourRoomAbove and detourRoomBelow values read below are not set in this class;
        // this call comes before they are used.
        router.updateBounds(layers, borders);
        
        // Calculate spacing
        for (int j = 0; j < layers.length; j++)
        {
            Bounds border = borders[j];
            
            ElementCursor nodes = layers[j].newCursor();
            while (nodes.hasNext())
            {
                DualChainGraph node = nodes.currentNode();
                LayerInfo info = (LayerInfo)layerInfo.getValue(node);
                // Helpers still in the layer have no LayerInfo and are skipped.
                if (info != null)
                {
                    // Example: with spacing 20, a node with 3 leftLinks and 1 rightLink needs a
                    // linkRoomBelow of at least 60.
                    border.linkRoomBelow = Math.max(border.linkRoomBelow,
                        Math.max(info.leftLinks.size() * spacing, info.rightLinks.size() * spacing));
                    border.helperRoomAbove = Math.max(border.helperRoomAbove,
                        Math.max(info.topNodes.size() * spacing, info.bottomNodes.size() * spacing));
                }
                
                nodes.next();
            }
        }
        
        // gap is 0, so it adds nothing to the offsets below.
        final double gap = 0;
        double offset = 0;
        for (int i = 0; i < layers.length; i++)
        {
            Bounds border = borders[i];
            if (i > 0)
            {
                // The offset accumulates, so each layer moves at least as far as the one before.
                // Example: layer 0 with helperRoomAbove 40 moves by 40. Layer 1 with zero insets, after
                // layer 0's linkRoomBelow of 20, moves by 60.
                offset += borders[i - 1].detourRoomBelow + borders[i - 1].linkRoomBelow + gap;
            }
            
            offset += border.detourRoomAbove + border.helperRoomAbove + gap + gap;
            
            // Every node in the layer, helpers included, moves by the same offset.
            ElementCursor nodes = layers[i].newCursor();
            while (nodes.hasNext())
            {
                DualChainGraph node = nodes.currentNode();
                
                // Only y changes; x positions from earlier stages are kept.
                network.setLocation(node, network.getX(node), network.getY(node) + offset);
                nodes.next();
            }
            
            // top and bottom move by the same offset so they stay in the shifted coordinates
            // used below.
            border.top += offset;
            border.bottom += offset;
        }
        
        // Helpers leave the layer lists here but stay in the network until removeNode below, after
        // their edges have been moved back; LayerInfo already holds them.
        for (int i = 0; i < layers.length; i++)
        {
            NodeList layer = layers[i];
            
            ElementCursor nodes = layer.newCursor();
            while (nodes.hasNext())
            {
                DualChainGraph node = nodes.currentNode();
                if (owner.getValue(node) != null)
                {
                    layer.removeAt(nodes);
                }
                
                nodes.next();
            }
            
        }
        
        LeftFirstComparator leftFirst = new LeftFirstComparator();
        RightFirstComparator rightFirst = new RightFirstComparator();
        
        for (int i = 0; i < layers.length; i++)
        {
            Bounds border = borders[i];
            
            ElementCursor nodes = layers[i].newCursor();
            while (nodes.hasNext())
            {
                DualChainGraph node = nodes.currentNode();
                
                // Every node left in the layer is a real node, so info is set.
                LayerInfo info = (LayerInfo)layerInfo.getValue(node);
                
                NodeList leftNodes = info.leftNodes;
                NodeList rightNodes = info.rightNodes;
                NodeList topNodes = info.topNodes;
                NodeList bottomNodes = info.bottomNodes;
                
                NodeList leftLinks = info.leftLinks;
                NodeList rightLinks = info.rightLinks;
                NodeSet bottomLinks = info.bottomLinks;
                NodeSet topLinks = info.topLinks;
                
                // Read once here, before any edge is reconnected to node below.
                int countLeft = node.countLeft();
                int countRight = node.countRight();
                
                double left = network.getX(node);
                double top = network.getY(node);
                double w = network.getWidth(node);
                double h = network.getHeight(node);
                
                // Same default as in layoutLayers for nodes without router state.
                OrthogonalRouter.RouteState state = OrthogonalRouter.defaultState;
                if (router.hasState(node))
                {
                    state = router.stateOf(node);
                }
                // leftNodes are led out on the node's x = left + w side. After sorting, unfixed
                // helpers come first by rising x, then fixed ones by falling x. Lanes run down the
                // height past bottomRightLanes; for example h 60 and 3 lanes give space 20 and
                // offset 10, so the first lane is at top + 10.
                if (leftNodes.size() > 0)
                {
                    leftNodes.sort(leftFirst);
                    int lanes = state.bottomRightLanes.size()
                        + leftNodes.size()
                        + state.bottomLeftLanes.size();
                    
                    double space = spacingFor(h, lanes);
                    double laneY = top + offsetFor(h, lanes, space)
                        + space * state.bottomRightLanes.size();
                    
                    boolean first = true;
                    do
                    {
                        DualChainGraph helper = leftNodes.removeFirstNode();
                        // A fixed helper carries the edge's start. Its first path point is
                        // replaced by one at roomBottom, the edge is led out at laneY from x =
                        // left + w, and node becomes the source again. Otherwise the helper
                        // carries the end, and the same is done at the end of the path.
                        if (isFixed(helper))
                        {
                            if (first)
                            {
                                first = false;
                                laneY += space * 0;
                            }
                            
                            Edge edge = helper.leftHead();
                            LinkedObjectList path = network.getFullPathArray(edge);
                            Point2D outer = (Point2D)path.removeFirst();
                            path.addFirst(new Point2D(outer.getX(), borders[i].roomBottom()));
                            
                            hasSourceBend(edge);
                            
                            path.addFirst(new Point2D(outer.getX(), laneY));
                            path.addFirst(new Point2D(left + w, laneY));
                            
                            ShapeModel.reconnect(edge, node, edge.getTarget());
                            network.setPoints(edge, path);
                            
                            laneY += space;
                        }
                        else
                        {
                            Edge edge = helper.rightHead();
                            LinkedObjectList path = network.getFullPathArray(edge);
                            Point2D outer = (Point2D)path.removeLast();
                            path.addLast(new Point2D(outer.getX(), borders[i].roomTop()));
                            
                            hasTargetBend(edge);
                            
                            path.addLast(new Point2D(outer.getX(), laneY));
                            path.addLast(new Point2D(left + w, laneY));
                            
                            ShapeModel.reconnect(edge, edge.getSource(), node);
                            network.setPoints(edge, path);
                            
                            laneY += space;
                        }
                        
                        // The helper is deleted only after its edge has been reconnected to node.
                        network.removeNode(helper);
                    }
                    while (!leftNodes.isEmpty());
                }
                
                // Mirror of leftNodes on the node's x = left side with lanes past leftLanes;
                // rightFirst puts unfixed helpers first by falling x, then fixed ones by rising x.
                if (rightNodes.size() > 0)
                {
                    rightNodes.sort(rightFirst);
                    int lanes = state.leftLanes.size()
                        + rightNodes.size()
                        + state.topLeftLanes.size();
                    
                    double space = spacingFor(h, lanes);
                    double laneY = top + offsetFor(h, lanes, space)
                        + space * state.leftLanes.size();
                    
                    boolean first = true;
                    do
                    {
                        DualChainGraph helper = rightNodes.removeFirstNode();
                        if (isFixed(helper))
                        {
                            if (first)
                            {
                                first = false;
                                laneY += space * 0;
                            }
                            
                            Edge edge = helper.leftHead();
                            LinkedObjectList path = network.getFullPathArray(edge);
                            Point2D outer = (Point2D)path.removeFirst();
                            path.pushFirst(new Point2D(outer.getX(), borders[i].roomBottom()));
                            
                            hasSourceBend(edge);
                            
                            path.addFirst(new Point2D(outer.getX(), laneY));
                            path.addFirst(new Point2D(left, laneY));
                            
                            ShapeModel.reconnect(edge, node, edge.getTarget());
                            network.setPoints(edge, path);
                            
                            laneY += space;
                        }
                        else
                        {
                            Edge edge = helper.rightHead();
                            LinkedObjectList path = network.getFullPathArray(edge);
                            Point2D outer = (Point2D)path.removeLast();
                            path.addLast(new Point2D(outer.getX(), borders[i].roomTop()));
                            
                            hasTargetBend(edge);
                            
                            path.addLast(new Point2D(outer.getX(), laneY));
                            path.addLast(new Point2D(left, laneY));
                            
                            ShapeModel.reconnect(edge, edge.getSource(), node);
                            network.setPoints(edge, path);
                            
                            laneY += space;
                        }
                        
                        network.removeNode(helper);
                    }
                    while (!rightNodes.isEmpty());
                }
                
                // Calculate space for links in each direction.
                int lanes = state.topLanes.size() + state.bottomLanes.size()
                    + countRight + bottomNodes.size() + topNodes.size();
                double nodeLen = network.getWidth(node);
                // sourceOffset and sourceSpace are measured from the node's left edge, since x is
                // built from getX(node).
                double sourceSpace = spacingFor(nodeLen, lanes);
                double sourceOffset = offsetFor(nodeLen, lanes, sourceSpace);
                
                // Slots along the node's bottom, shared by rightLinks and leftLinks with the
                // router's lanes and the node's left edges.
                int targetLanes = state.rightUpperLanes.size()
                    + state.rightLowerLanes.size()
                    + countLeft
                    + rightLinks.size()
                    + leftLinks.size();
                double targetSpace = spacingFor(nodeLen, targetLanes);
                double targetOffset = offsetFor(nodeLen, targetLanes, targetSpace);
                
                if (bottomNodes.size() > 0)
                {
                    // bottomNodes take slots from the right end of their block moving leftward
                    // while y climbs by spacing. Example: 2 helpers, spacing 20 and border.top -
                    // detourRoomAbove of 100 give y = 60, then 80.
                    double x = network.getX(node) + sourceOffset
                        + sourceSpace * (state.topLanes.size() + bottomNodes.size() - 1);
                    double nodeTop = network.getY(node);
                    double y = border.top - border.detourRoomAbove - bottomNodes.size() * spacing;
                    while (!bottomNodes.isEmpty())
                    {
                        DualChainGraph helper = bottomNodes.removeFirstNode();
                        
                        // Each of these helpers carries the edge's start, so the path is rebuilt
                        // at its front and the edge is then reconnected to start at node.
                        Edge edge = helper.leftHead();
                        LinkedObjectList path = network.getFullPathArray(edge);
                        Point2D outer = (Point2D)path.removeFirst();
                        path.addFirst(new Point2D(outer.getX(), borders[i].roomBottom()));
                        
                        path.addFirst(new Point2D(outer.getX(), y));
                        
                        hasSourceBend(edge);
                        
                        path.addFirst(new Point2D(x, y));
                        
                        // With these prepends, the path starts at (x, nodeTop), goes to y, across
                        // to the helper's x, and then on to roomBottom.
                        path.addFirst(new Point2D(x, nodeTop));
                        x -= sourceSpace;
                        y += spacing;
                        
                        ShapeModel.reconnect(edge, node, edge.getTarget());
                        network.setPoints(edge, path);
                        
                        network.removeNode(helper);
                    }
                }
                
                if (topNodes.size() > 0)
                {
                    // topNodes start from the node's right side, inset by sourceOffset and the
                    // bottom lanes. y falls from border.top - detourRoomAbove - spacing; with 100 and
                    // 20 that gives 80, then 60.
                    double x = network.getX(node) + network.getWidth(node) - sourceOffset
                        - sourceSpace * state.bottomLanes.size();
                    double nodeTop = network.getY(node);
                    double y = border.top - border.detourRoomAbove - spacing;
                    while (!topNodes.isEmpty())
                    {
                        DualChainGraph helper = topNodes.removeFirstNode();
                        
                        Edge edge = helper.leftHead();
                        LinkedObjectList path = network.getFullPathArray(edge);
                        Point2D outer = (Point2D)path.removeFirst();
                        path.addFirst(new Point2D(outer.getX(), borders[i].roomBottom()));
                        
                        path.addFirst(new Point2D(outer.getX(), y));
                        
                        hasSourceBend(edge);
                        
                        path.addFirst(new Point2D(x, y));
                        
                        path.addFirst(new Point2D(x, nodeTop));
                        // Both coordinates step per helper: x moves left by one slot and y moves
                        // up by spacing.
                        x -= sourceSpace;
                        y -= spacing;
                        
                        ShapeModel.reconnect(edge, node, edge.getTarget());
                        network.setPoints(edge, path);
                        
                        network.removeNode(helper);
                    }
                }
                
                // rightLinks end at the node's bottom. x starts at slot rightUpperLanes + k - 1
                // and moves left, while y starts k * spacing below the node and rises. Example:
                // bottom 200, two links and spacing 20 give y 240, then 220.
                if (rightLinks.size() > 0)
                {
                    double x = network.getX(node) + targetOffset
                        + targetSpace * (state.rightUpperLanes.size() + rightLinks.size() - 1);
                    double nodeBottom = network.getY(node) + network.getHeight(node);
                    double y = nodeBottom + rightLinks.size() * spacing;
                    while (!rightLinks.isEmpty())
                    {
                        DualChainGraph helper = rightLinks.removeFirstNode();
                        
                        // These helpers carry the edge's end, so the path is rebuilt at its back
                        // and node becomes the target again.
                        Edge edge = helper.rightHead();
                        LinkedObjectList path = network.getFullPathArray(edge);
                        Point2D outer = (Point2D)path.removeLast();
                        path.addLast(new Point2D(outer.getX(), borders[i].roomTop()));
                        
                        path.addLast(new Point2D(outer.getX(), y));
                        
                        hasTargetBend(edge);
                        
                        path.addLast(new Point2D(x, y));
                        
                        path.addLast(new Point2D(x, nodeBottom));
                        x -= targetSpace;
                        y -= spacing;
                        
                        ShapeModel.reconnect(edge, edge.getSource(), node);
                        network.setPoints(edge, path);
                        
                        network.removeNode(helper);
                    }
                }
                
                // leftLinks start from the node's right end, inset by targetOffset and
                // rightLowerLanes, while y starts one spacing below the node and moves down.
                // Example: bottom 200 and spacing 20 give 220, then 240.
                if (leftLinks.size() > 0)
                {
                    double x = network.getX(node) + network.getWidth(node) - targetOffset
                        - targetSpace * state.rightLowerLanes.size();
                    double nodeBottom = network.getY(node) + network.getHeight(node);
                    double y = nodeBottom + spacing;
                    while (!leftLinks.isEmpty())
                    {
                        DualChainGraph helper = leftLinks.removeFirstNode();
                        
                        Edge edge = helper.rightHead();
                        LinkedObjectList path = network.getFullPathArray(edge);
                        Point2D outer = (Point2D)path.removeLast();
                        path.addLast(new Point2D(outer.getX(), borders[i].roomTop()));
                        
                        path.addLast(new Point2D(outer.getX(), y));
                        
                        hasTargetBend(edge);
                        
                        path.addLast(new Point2D(x, y));
                        
                        path.addLast(new Point2D(x, nodeBottom));
                        x -= targetSpace;
                        y += spacing;
                        
                        ShapeModel.reconnect(edge, edge.getSource(), node);
                        network.setPoints(edge, path);
                        
                        network.removeNode(helper);
                    }
                }
                
                //-----------------------------------------
                // Perform edge straightening
                while (!topLinks.isEmpty())
                {
                    Edge link = topLinks.removeFirstEdge();
                    Point2D end = network.getEndPoint(link);
                    // Only end points more than 12 units beyond roomTop are pulled onto it;
                    // closer ends stay put. The loop ends only if removeFirstEdge takes the edge out
                    // of topLinks.
                    if (borders[i].roomTop() + 12.0 < end.getY())
                    {
                        double targetY = borders[i].roomTop();
                        // addPoint appends the point to the edge geometry. Example: roomTop 100
                        // and an end at y 130 give a point at (x, 100); an end at 110 is left
                        // alone.
                        network.getGeometry(link).addPoint(end.getX(), targetY);
                    }
                }
                
                while (!bottomLinks.isEmpty())
                {
                    Edge link = bottomLinks.removeFirstEdge();
                    Point2D start = network.getStartPoint(link);
                    // Start points more than 12 units short of roomBottom get an extra bend at
                    // roomBottom. The edge's points are then rewritten from the list.
                    if (borders[i].roomBottom() - 12.0 > start.getY())
                    {
                        // Example: roomBottom 300 and a start at y 280 pass the test, as 288 >
                        // 280, and (x, 300) becomes the first point.
                        LinkedObjectList list = network.getPointArray(link);
                        list.addFirst(new Point2D(start.getX(), borders[i].roomBottom()));
                        
                        // Reset edge points
                        ElementCursor geometry = network.getEdgeGeometry(link);
                        // Cleared first so the list replaces the old points instead of adding to
                        // them.
                        geometry.clearPoint();
                        
                        ElementCursor points = list.cursor();
                        while (points.hasNext())
                        {
                            Point2D point = (Point2D)points.current();
                            geometry.addPoint(point.getX(), point.getY());
                            points.next();
                        }
                    }
                }
                
                nodes.next();
            }
        }
        
        for (int i = 0; i < layers.length; i++)
        {
            for (ChainNode current = layers[i].firstNode(); current != null; current = current.getSuccessor())
            {
                current.getValue();
            }
        }
        
        // owner stays allocated; only dispose releases it.
        network.releaseNodeProperty(layerInfo);
        network.releaseEdgeProperty(savedStartOffsets);
        network.releaseEdgeProperty(savedEndOffsets);
        
        // Routing through the router runs last, after every node's paths are in place.
        router.routeLinks();
    }
    
    /**
     * Releases owner if layoutLayers created it and puts back the network's flag properties.
     * network is nulled, so the instance cannot be used afterwards.
     */
    public final void dispose()
    {
        if (owner != null)
        {
            network.releaseNodeProperty(owner);
        }
        
        restoreBendFlags();
        network = null;
    }
    
    /**
     * Puts back the values saved by installBendFlags and releases the flag properties. The fields are
     * nulled, so a second call changes nothing.
     */
    private void restoreBendFlags()
    {
        // Nothing was installed when the constructor found neither property.
        if (!hasBends)
        {
            return;
        }
        
        if (savedSourceFlags != null)
        {
            network.putProperty(GeometryUtil.SOURCE_FLAGS, savedSourceFlags);
            savedSourceFlags = null;
        }
        
        if (savedTargetFlags != null)
        {
            network.putProperty(GeometryUtil.TARGET_FLAGS, savedTargetFlags);
            savedTargetFlags = null;
        }
        
        if (sourceFlags != null)
        {
            network.releaseEdgeProperty(sourceFlags);
            sourceFlags = null;
        }
        if (targetFlags != null)
        {
            network.releaseEdgeProperty(targetFlags);
            targetFlags = null;
        }
    }
    
    /**
     * Builds per-edge bend flags and installs them as SOURCE_FLAGS and TARGET_FLAGS, saving the previous
     * values for restoreBendFlags. Both properties are created once and reused on later calls.
     */
    private void installBendFlags()
    {
        if (!hasBends)
        {
            return;
        }
        
        if (sourceFlags == null)
        {
            sourceFlags = network.createEdgeProperty();
        }
        if (targetFlags == null)
        {
            targetFlags = network.createEdgeProperty();
        }
        
        ElementCursor links = network.edgeCursor();
        while (links.hasNext())
        {
            Edge link = links.currentEdge();
            // A non-null value in dummyMap marks a dummy node that stands in for an Edge. That
            // edge's reversedMap entry decides whether a flag is forward or backward.
            boolean sourceIsDummy = dummyMap.getValue(link.getSource()) != null;
            boolean targetIsDummy = dummyMap.getValue(link.getTarget()) != null;
            // Dummy source, real target: only the target flag is set, taken from the edge the
            // dummy stands for; if that edge is reversed its source flag is used instead.
            if (sourceIsDummy && !targetIsDummy)
            {
                Edge original = (Edge)dummyMap.getValue(link.getSource());
                if (reversedMap.getBoolean(original))
                {
                    targetFlags.setValue(link, EdgeFlag.getSourceFlag(network, original));
                }
                else
                {
                    targetFlags.setValue(link, EdgeFlag.getTargetFlag(network, original));
                }
            }
            else if (!sourceIsDummy && targetIsDummy)
            {
                Edge original = (Edge)dummyMap.getValue(link.getTarget());
                
                if (reversedMap.getBoolean(original))
                {
                    sourceFlags.setValue(link, EdgeFlag.getTargetFlag(network, original));
                }
                else
                {
                    sourceFlags.setValue(link, EdgeFlag.getSourceFlag(network, original));
                }
            }
            else if (!sourceIsDummy)
            {
                if (reversedMap.getBoolean(link))
                {
                    sourceFlags.setValue(
                        link, EdgeFlag.getTargetFlag(network, link));
                    targetFlags.setValue(
                        link, EdgeFlag.getSourceFlag(network, link));
                }
                else
                {
                    sourceFlags.setValue(
                        link, EdgeFlag.getSourceFlag(network, link));
                    targetFlags.setValue(
                        link, EdgeFlag.getTargetFlag(network, link));
                }
            }
            
            links.next();
        }
        
        // prepareOrdering and layoutLayers both call this. If it runs twice without
        // restoreBendFlags in between, the values saved here are this class's own properties.
        savedSourceFlags = network.getProperty(GeometryUtil.SOURCE_FLAGS);
        savedTargetFlags = network.getProperty(GeometryUtil.TARGET_FLAGS);
        
        // From here on, code reading SOURCE_FLAGS or TARGET_FLAGS from the network sees the
        // derived flags until restoreBendFlags runs.
        network.putProperty(GeometryUtil.SOURCE_FLAGS, sourceFlags);
        network.putProperty(GeometryUtil.TARGET_FLAGS, targetFlags);
    }
    
    /**
     * Gives the pitch for portCount ports along a side, leaving gapRatio of a pitch at each end.
     * With gapRatio 0.5 this is length / portCount, so 100 and 4 give 25. With one port or none it
     * returns 0.
     */
    final double spacingFor(double length, int portCount)
    {
        // A single port needs no pitch; offsetFor then places it at the middle.
        if (portCount <= 1)
        {
            return 0;
        }
        
        // Example: length 60, 3 ports and gapRatio 0.5 give 60 / (2 + 1) = 20.
        return length / (portCount - 1 + 2 * gapRatio);
    }
    
    /**
     * Distance from the start of a side to the first port, centring the ports. Example: length
     * 100, 4 ports and spacing 25 give (100 - 75) / 2 = 12.5, half a pitch when gapRatio is 0.5;
     * with one port or none it is half the length.
     */
    static double offsetFor(double length, int portCount, double spacing)
    {
        if (portCount <= 1)
        {
            return length * 0.5;
        }
        
        return (length - spacing * (portCount - 1)) * 0.5;
    }
    
    /**
     * Flag of the edge a helper carries. A helper with exactly one left edge is read by that
     * edge's source flag, any other by its right head's target flag, matching how layoutLayers
     * moved the ends onto helpers.
     */
    private EdgeFlag bendOf(DualChainGraph node)
    {
        if (isFixed(node))
        {
            Edge source = node.leftHead();
            return sourceBend(source);
        }
        
        Edge target = node.rightHead();
        return targetBend(target);
    }
    
    /**
     * While sourceFlags is null, every edge reads as defaultSourceFlag. Once flags are installed,
     * an edge that got none yields null.
     */
    private EdgeFlag sourceBend(Edge link)
    {
        if (sourceFlags == null)
        {
            return defaultSourceFlag;
        }
        return (EdgeFlag)sourceFlags.getValue(link);
    }
    
    /**
     * While targetFlags is null, every edge reads as defaultTargetFlag.
     */
    private EdgeFlag targetBend(Edge link)
    {
        if (targetFlags == null)
        {
            return defaultTargetFlag;
        }
        return (EdgeFlag)targetFlags.getValue(link);
    }
    
    /**
     * Returns false for every input; when the edge has a source flag it also calls
     * EdgeFlag.isSupported.
     */
    private boolean hasSourceBend(Edge link)
    {
        if (link == null)
        {
            return false;
        }
        if (sourceBend(link) != null)
        {
            EdgeFlag.isSupported();
        }
        return false;
    }

    /**
     * Returns false for every input; when the edge has a target flag it also calls
     * EdgeFlag.isSupported.
     */
    private boolean hasTargetBend(Edge link)
    {
        if (link == null)
        {
            return false;
        }
        if (targetBend(link) != null)
        {
            EdgeFlag.isSupported();
        }
        return false;
    }
    
    /**
     * A helper that took an edge's source holds that edge as its only left edge, so one left edge
     * marks it; the test reads only the count.
     */
    private static boolean isFixed(DualChainGraph node)
    {
        return node.countLeft() == 1;
    }
    
    /**
     * Order for leftNodes: unfixed helpers before fixed ones, unfixed by rising x and fixed by
     * falling x. Equal x puts a first among fixed and b first among unfixed, and 0 is never
     * returned.
     */
    final class LeftFirstComparator implements Comparator
    {
        @Override
        public final int compare(Object a, Object b)
        {
            DualChainGraph na = (DualChainGraph)a;
            DualChainGraph nb = (DualChainGraph)b;
            
            if (isFixed(na))
            {
                if (isFixed(nb))
                {
                    return network.getX(na) >= network.getX(nb) ? -1 : 1;
                }
                else
                {
                    return 1;
                }
            }
            else if (isFixed(nb))
            {
                return -1;
            }
            else
            {
                return network.getX(na) >= network.getX(nb) ? 1 : -1;
            }
        }
    }
    
    /**
     * Order for rightNodes: unfixed helpers first by falling x, then fixed ones by rising x; 0 is
     * never returned.
     */
    final class RightFirstComparator implements Comparator
    {
        @Override
        public final int compare(Object a, Object b)
        {
            DualChainGraph na = (DualChainGraph)a;
            DualChainGraph nb = (DualChainGraph)b;
            if (isFixed(na))
            {
                if (isFixed(nb))
                {
                    return network.getX(na) >= network.getX(nb) ? 1 : -1;
                }
                else
                {
                    return 1;
                }
            }
            else if (isFixed(nb))
            {
                return -1;
            }
            else
            {
                return network.getX(na) >= network.getX(nb) ? -1 : 1;
            }
        }
    }
    
    /**
     * Per-node bundle filled in assignCoordinates for each real node: helper lists by side and
     * direction, plus the node's own edges captured before rerouting.
     */
    public static final class LayerInfo
    {
        /**
         * Lists of helper nodes; leftLinks and rightLinks also hold helpers, not edges, and each
         * list is drained as paths are rebuilt.
         */
        NodeList leftNodes, rightNodes, topNodes, bottomNodes,
            leftLinks, rightLinks;
        /**
         * The node's own edges, used for straightening at the layer border.
         */
        NodeSet bottomLinks, topLinks;
        
        LayerInfo(NodeList leftNodes, NodeList rightNodes,
            NodeList topNodes, NodeList bottomNodes,
            NodeList leftLinks, NodeList rightLinks,
            NodeSet topLinks, NodeSet bottomLinks)
        {
            this.leftNodes = leftNodes;
            this.rightNodes = rightNodes;
            this.topNodes = topNodes;
            this.bottomNodes = bottomNodes;
            this.leftLinks = leftLinks;
            this.rightLinks = rightLinks;
            this.topLinks = topLinks;
            this.bottomLinks = bottomLinks;
        }
    }
}
