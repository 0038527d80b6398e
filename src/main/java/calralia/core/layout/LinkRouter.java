/*
 * Static helpers for a node-and-link diagram. They walk the element tree (groups, followers,
 * subnetworks), raise elements in sibling order, place nodes and compute their bounds, and route
 * and measure links. routeLink does the main work. For orthogonal, extend and flexional links that
 * have no own segments and are not looped, it reads both agents' body rects from their NodeUIs and
 * builds a list of Points. It clips that list's ends with clipToRect, shifts it with
 * applyLinkBundleOffset and rounds its corners with roundCorners, then turns it into PathSegments.
 * Other links keep their own segments, framed by start and end segments pulled out of the node
 * bodies; getPathPointAt and getPathLength walk such segment lists.
 */
package calralia.core.layout;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import calralia.Consts;
import calralia.Defaults;
import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.Styles;
import calralia.Utils;
import calralia.core.model.IGroup;
import calralia.filter.IFilter;
import calralia.model.Data;
import calralia.model.DataBox;
import calralia.model.Element;
import calralia.model.ElementBox;
import calralia.model.Group;
import calralia.model.HashList;
import calralia.model.ISubnetwork;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.network.LinkUI;
import calralia.network.Network;
import calralia.network.NodeUI;
import calralia.network.UIBounds;

/**
 * Every method here is static; an instance only holds the image and delay given to its
 * constructor.
 */
public final class LinkRouter {

    public Bitmap image;

    public int delay;

    /**
     * Returns a lazy backwards view of the list, or null for a null list. Each call to iterator()
     * starts a fresh walk, so the view can be iterated more than once, and remove reaches the
     * underlying list.
     */
    public static <T> Iterable<T> reverse(final List<T> list) {
        if (list == null) {
            return null;
        }

        return new Iterable<T>() {

            @Override
            public final Iterator<T> iterator() {
                // A cursor at size() sits after the last element, so the first previous() call
                // yields the last element.
                return new ReverseIterator<T>(list.listIterator(list.size()));
            }
        };
    }

    /**
     * Adds, depth first, the child nodes of a group and the followers of each node reached,
     * recursing only into nodes that were newly added. The node itself is not added. The filter is
     * checked only for followers, never for group children, though it is passed on to every
     * recursive call.
     */
    public static void collectNodes(Node node, Collection<Node> result, IFilter<Element> filter) {
        if (node instanceof Group && node.hasChildren()) {
            Data child;
            // For a HashList the boolean returned by add alone decides whether to recurse; other
            // collections first test contains, so a node already in result is not visited twice,
            // which ends cycles through followers.
            if (result instanceof HashList) {
                for (Iterator iterator = node.getChildren().iterator(); iterator.hasNext(); ) {
                    child = (Data) iterator.next();
                    if (child instanceof Node) {
                        Node childNode = (Node) child;
                        if (result.add(childNode)) {
                            collectNodes(childNode, result, filter);
                        }
                    }
                }
            } else {
                for (Iterator iterator = node.getChildren().iterator(); iterator.hasNext(); ) {
                    child = (Data) iterator.next();
                    if (child instanceof Node) {
                        Node childNode = (Node) child;
                        if (!result.contains(childNode) && result.add(childNode)) {
                            collectNodes(childNode, result, filter);
                        }
                    }
                }
            }
        }

        if (!node.hasFollowers()) {
            return;
        }
        if (result instanceof HashList) {
            for (Iterator iterator = node.getFollowers().iterator(); iterator.hasNext(); ) {
                Node follower = (Node) iterator.next();
                // By operator precedence add is only attempted after the filter passes, so a
                // rejected follower is neither added nor descended into.
                if (filter != null && !filter.accept(follower) || !result.add(follower)) {
                    continue;
                }
                collectNodes(follower, result, filter);
            }
        } else {
            for (Iterator iterator = node.getFollowers().iterator(); iterator.hasNext(); ) {
                Node follower = (Node) iterator.next();
                if (filter != null && !filter.accept(follower) || result.contains(follower) || !result.add(follower)) {
                    continue;
                }
                collectNodes(follower, result, filter);
            }
        }
    }

    /**
     * Returns every element below the group in depth-first pre-order, excluding the group itself.
     */
    public static List<Element> getDescendantElements(Group group) {
        return collectElements(group, new ArrayList<Element>());
    }

    /**
     * Non-Element data is passed through without being added, but its children are still searched.
     * An ISubnetwork child is added while its own contents are skipped.
     */
    private static List<Element> collectElements(Data parent, List<Element> result) {
        if (!parent.hasChildren()) {
            return result;
        }

        Data data;
        for (Iterator iterator = parent.getChildren().iterator(); iterator.hasNext(); ) {
            data = (Data) iterator.next();
            if (data instanceof Element) {
                Element child = (Element) data;
                result.add(child);
                if (!(child instanceof ISubnetwork)) {
                    collectElements(child, result);
                }
            } else {
                collectElements(data, result);
            }
        }

        return result;
    }

    /**
     * A non-link element gets its nearest Group ancestor. A link gets the lowest group that holds
     * both endpoints' groups; it gets null if the link is invalid or no such group is found.
     */
    public static Group getOwnerGroup(Element element) {
        if (element instanceof Link) {
            Link link = (Link) element;
            if (link.isInvalid()) {
                return null;
            }

            Group from = getOwnerGroup(link.getFrom());
            // A looped link has one endpoint, so that endpoint's group is the answer.
            if (link.isLooped()) {
                return from;
            }

            Group to = getOwnerGroup(link.getTo());
            // Climbs both groups one level per pass until they match or one lies inside the other.
            // Example: from sits in G1 inside G0 and to sits in G0; then from=G1 and to=G0, G1 is
            // a descendant of G0, and G0 is returned. If either chain reaches the top first the
            // loop ends with null.
            while (from != null && to != null) {
                if (Utils.equals(from, to)) {
                    return from;
                }
                if (from.isDescendantOf(to)) {
                    return to;
                }
                if (to.isDescendantOf(from)) {
                    return from;
                }
                from = getOwnerGroup(from);
                to = getOwnerGroup(to);
            }

            return null;
        }

        // Only ancestors are checked, so a Group passed in returns its enclosing group, not
        // itself.
        for (Data parent = element.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof Group) {
                return (Group) parent;
            }
        }
        return null;
    }

    /**
     * Returns the nearest ISubnetwork ancestor of an element; the element itself is never returned
     * even if it is one. For a link, both agents must give the same subnetwork by reference,
     * otherwise null.
     */
    public static final ISubnetwork getSubnetwork(Element element) {
        while (element != null) {
            if (element instanceof Link) {
                Link link = (Link) element;
                Node from = link.getFromAgent();
                Node to = link.getToAgent();
                // A link without both agents has no subnetwork.
                if (from == null || to == null) {
                    return null;
                }

                ISubnetwork fromSubnetwork = getSubnetwork(from);
                ISubnetwork toSubnetwork = getSubnetwork(to);
                return fromSubnetwork == toSubnetwork ? fromSubnetwork : null;
            }

            if (element.getParent() == null) {
                return null;
            }

            // Steps up through parents that are links but not subnetworks; each parent is cast to
            // Element, so the chain above must consist of Elements.
            for (element = (Element) element.getParent(); element instanceof Link && !(element instanceof ISubnetwork); element = (Element) element.getParent()) {
            }

            // A non-subnetwork ancestor that is not a link leaves element set to it, and the outer
            // loop keeps climbing from there.
            if (element instanceof ISubnetwork) {
                return (ISubnetwork) element;
            }
        }
        return null;
    }

    /**
     * Moves the element to the last index among its siblings, either its parent's children or the
     * box's root list. It then invalidates the element and the whole network.
     */
    private static void moveToTop(Network network, Element element) {
        DataBox dataBox = network.getElementBox();

        if (element.getParent() != null) {
            element.getParent().setChildIndex(element, element.getParent().getChildrenCount() - 1);
        } else {
            HashList hashList = dataBox.getRoots();
            hashList.setIndex(hashList.size() - 1, element);
        }

        network.invalidateElement(element);
        network.invalidateNetwork();
    }

    /**
     * Root elements have no parent, so their index comes from the box's root list.
     */
    private static int indexIn(ElementBox elementBox, Data parent, Element element) {
        if (parent == null) {
            return elementBox.getRoots().indexOf(element);
        } else {
            return parent.getChildIndex(element);
        }
    }

    /**
     * Invisible elements and invalid links are left untouched. A node first raises its chain of
     * node ancestors, so each ancestor is moved before its child. A link moves its endpoints and
     * then itself, ending after both.
     */
    public static void raiseElement(Network network, Element element) {
        if (!element.isVisible(network)) {
            return;
        }

        if (element instanceof Node) {
            if (element.getParent() instanceof Node) {
                Node parent = (Node) element.getParent();
                raiseElement(network, parent);
            }
        } else if (element instanceof Link) {
            Link link = (Link) element;
            if (link.isInvalid()) {
                return;
            }

            Node from = link.getFromAgent();
            // A looped link raises its single agent fully, including that agent's ancestors; the
            // two-ended case below only moves the agents themselves.
            if (link.isLooped()) {
                raiseElement(network, from);
            } else {
                Node to = link.getToAgent();
                Data fromParent = from.getParent();
                Data toParent = to.getParent();
                if (!Utils.equals(fromParent, toParent)) {
                    moveToTop(network, from);
                    moveToTop(network, to);
                } else if (indexIn(network.getElementBox(), fromParent, from) < indexIn(network.getElementBox(), toParent, to)) {
                    moveToTop(network, from);
                    moveToTop(network, to);
                } else {
                    moveToTop(network, to);
                    moveToTop(network, from);
                }
            }
        }
        // Reached for nodes, valid links and any other visible element; the element itself always
        // ends last among its siblings.
        moveToTop(network, element);
    }

    /**
     * Converts the given location and sets it, mutating the caller's Point. An expanded group that
     * has children also moves its direct child nodes by the same shift.
     */
    public static void setNodeLocation(Node node, Point location, Network network) {
        if (node instanceof ShapeNode) {
            Rect bounds = getNodeBounds(node, network);
            // For a ShapeNode the location is moved back by half the current bounds and by the
            // bounds' origin before being set.
            location.offset(-bounds.width / 2.0f, -bounds.height / 2.0f);
            location.offset(-bounds.x, -bounds.y);
        } else if (!(node instanceof Group) && node.getAnchorPosition() != Position.CENTER_MIDDLE) {
            Size nodeSize = node.getCalculateSize();
            location.offset(-nodeSize.width / 2.0f, -nodeSize.height / 2.0f);
            location.offset(node.getAnchorPoint());
        }

        node.setLocation(location);
        // The translation runs from the centre of the bounds that getNodeBounds reports after
        // setLocation to the new location. Example: centre (50,50) and location (80,60) shift each
        // child node by (30,10).
        if ((node instanceof Group) && ((Group) node).isExpanded() && node.hasChildren()) {
            Rect groupBounds = getNodeBounds(node, network);
            Point oldCenter = groupBounds.getCenter();

            // move the children along with the expanded group
            Point translation = location.clone().offset(-oldCenter.x, -oldCenter.y);
            Node child;
            Point childLocation;
            for (Iterator iterator = node.getChildren().iterator(); iterator.hasNext(); ) {
                Data data = (Data) iterator.next();
                if (data instanceof Node) {
                    child = (Node) data;
                    childLocation = child.getLocation();
                    childLocation.offset(translation);
                    child.setLocation(childLocation);
                }
            }
        }
    }

    /**
     * Bounds already held by the canvas win if they are non-empty. Otherwise an expanded group is
     * measured from its visible child nodes, and any other node from calculateBounds.
     */
    public static Rect getNodeBounds(Node node, Network network) {
        Rect rect = ((NetworkView) network.getElementCanvas()).getElementBounds(node);
        if (rect != null && !rect.isEmpty()) {
            if (rect instanceof UIBounds) {
                return ((UIBounds) rect).getViewBounds();
            } else {
                // Plain canvas bounds are cloned so a caller can change the result without
                // touching the canvas copy.
                return rect.clone();
            }
        }

        if ((node instanceof Group) && ((Group) node).isExpanded()) {
            Group group = (Group) node;
            Size groupMinSize = group.getGroupMinSize();
            // A missing or empty group minimum size falls back to Defaults.GROUP_MIN_SIZE.
            if (groupMinSize == null || groupMinSize.isEmpty()) {
                groupMinSize = Defaults.GROUP_MIN_SIZE;
            }

            Size size = groupMinSize.clone();
            // The union of the visible child bounds is computed recursively through getNodeBounds.
            // It is then grown to the minimum size by widening to the right and downward only,
            // since x and y are kept.
            if (group.hasChildren()) {
                Rect result = new Rect();

                Data data;
                Rect childRect;
                for (Iterator iterator = group.getChildren().iterator(); iterator.hasNext(); ) {
                    data = (Data) iterator.next();
                    if (data instanceof Node && network.isVisible((Node) data) && (childRect = getNodeBounds((Node) data, network)) != null) {
                        result.add(childRect);
                    }
                }

                if (result.width < size.width) {
                    result.width = size.width;
                }

                if (result.height < size.height) {
                    result.height = size.height;
                }
                return result;
            } else {
                // A childless group gets a rect of the minimum size centred on its location, or on
                // a new Point if it has none. The location is cloned so the offset below does not
                // move the group.
                Point location = group.getLocation();
                if (location == null) {
                    location = new Point();
                } else {
                    location = location.clone();
                }

                location.offset(-size.width / 2.0f, -size.height / 2.0f);
                return new Rect(location, size);
            }
        } else {
            return node.calculateBounds();
        }
    }

    public LinkRouter(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }

    /**
     * Returns the node that stands in for one link end. It climbs the end's ancestors, stopping at
     * the one that equals or contains the other end. The first ISubnetwork met is returned at
     * once. Otherwise the outermost collapsed IGroup node is used, and failing that the node
     * itself.
     */
    public static Node getVisibleAgent(Link link, Node node) {
        if (link.isLooped()) {
            return node;
        }

        Node another = link.getAnotherNode(node);
        Data parent = node.getParent();
        Node outermostCollapsed = null;
        while (parent != null && !Utils.equals(another, parent) && !another.isDescendantOf(parent)) {
            if (parent instanceof Node) {
                if (parent instanceof ISubnetwork) {
                    return (Node)parent;
                } else if (parent instanceof IGroup && !((IGroup) parent).isExpanded()) {
                    // Later matches sit higher up and overwrite earlier ones. Example: a node in
                    // collapsed G1 inside collapsed G2, linked to a node outside G2, is shown as
                    // G2.
                    outermostCollapsed = (Node)parent;
                }
            }
            parent = parent.getParent();
        }

        return outermostCollapsed != null ? outermostCollapsed : node;
    }

    /**
     * True only for the four extend link types; null gives false.
     */
    public static boolean isExtendStyle(String type) {
        return type != null && (type.equals(Consts.LINK_TYPE_EXTEND_TOP) || type.equals(Consts.LINK_TYPE_EXTEND_LEFT) || type.equals(Consts.LINK_TYPE_EXTEND_BOTTOM) || type.equals(Consts.LINK_TYPE_EXTEND_RIGHT));
    }

    /**
     * True only for the three flexional link types; null gives false.
     */
    public static boolean isFlexionalStyle(String type) {
        return type != null && (type.equals(Consts.LINK_TYPE_FLEXIONAL) || type.equals(Consts.LINK_TYPE_FLEXIONAL_HORIZONTAL) || type.equals(Consts.LINK_TYPE_FLEXIONAL_VERTICAL));
    }

    /**
     * Turns a split fraction into a distance along the chosen axis: the span from computeRectGap
     * times the fraction.
     */
    private static double computeSplitPosition(boolean isHorizontal, Rect fromBounds, Rect toBounds, double value) {
        double gap;
        if (isHorizontal) {
            gap = computeRectGap(value, fromBounds.x, fromBounds.getRight(), toBounds.x, toBounds.getRight());
        } else {
            gap = computeRectGap(value, fromBounds.y, fromBounds.getBottom(), toBounds.y, toBounds.getBottom());
        }
        return gap * value;
    }

    /**
     * c1 to c2 is the from interval and c3 to c4 the to interval. When they do not overlap, gap is
     * the free space between them. With an overlap, or for a value above 1, the result is the
     * distance between the two ends or the two starts, chosen by the value's sign and the centres'
     * order.
     */
    private static double computeRectGap(double value, double c1, double c2, double c3, double c4) {
        double gap = Math.max(c2, c4) - Math.min(c1, c3) - (c2 - c1 + c4 - c3);
        // True when the from interval's centre lies before the to interval's centre; both sums are
        // twice the centres.
        boolean positive = (c1 + c2) < (c3 + c4);
        if (gap > 0) {
            // Example: from [0,100], to [200,260]: gap = 260-0-(100+60) = 100. A value of 1
            // returns 100+30 = 130, which computeOffsetPosition places at 0+100+130 = 230, the to
            // centre. A value of 0.5 returns 100, so the split is 50, giving 150, the middle of
            // the gap.
            if (value == 1.0) {
                return gap + (c4 - c3) / 2.0;
            }
            if (value >= 0 && value < 1.0) {
                return gap;
            }
            // A negative value returns the distance between the starts when from comes first,
            // otherwise between the ends.
            if (value < 0) {
                if (positive) {
                    return c3 - c1;
                }
                return c2 - c4;
            }
        }
        if ((positive && value > 0) || (!positive && value < 0)) {
            return Math.abs(c2 - c4);
        }
        return Math.abs(c1 - c3);
    }

    /**
     * c1 is the from node's start and c2 its length. When the value's sign agrees with sourceFirst
     * the position lies |value| past the far edge, otherwise |value| before the start.
     */
    private static double computeOffsetPosition(boolean sourceFirst, double value, double c1, double c2) {
        double result;
        if (sourceFirst == value > 0) {
            result = c1 + c2 + Math.abs(value);
        } else {
            result = c1 - Math.abs(value);
        }
        return result;
    }

    /**
     * Cuts each right-angle turn in a list of axis-aligned Points. The corner point is removed and
     * corner1 is inserted on the incoming segment; bevel then inserts corner2 on the outgoing one,
     * and round inserts a Point[] of the old corner and corner2 for a later quadratic segment.
     * With fewer than three points or the none corner type the list is unchanged.
     */
    private static void roundCorners(List points, LinkUI linkUI) {
        int length = points.size();
        if (length < 3) {
            return;
        }

        String cornerType = linkUI.getStringStyle(Styles.LINK_CORNER);
        if (cornerType.equals(Consts.LINK_CORNER_NONE)) {
            return;
        }

        double xradius = linkUI.getFloatStyle(Styles.LINK_CORNER_XRADIUS);
        double yradius = linkUI.getFloatStyle(Styles.LINK_CORNER_YRADIUS);
        Point previous = (Point) points.get(0);
        Point current = (Point) points.get(1);
        Point corner2 = null;
        Point corner1 = null;
        Point next;

        // Deltas come from the original points (previous and current are reassigned from them),
        // never from inserted corners. So measurements stay on the original geometry.
        for (int i = 2; i < length; i++) {
            next = (Point) points.get(i);
            double xdelta = current.x - previous.x;
            double ydelta = current.y - previous.y;
            double xdelta2 = next.x - current.x;
            double ydelta2 = next.y - current.y;
            boolean horizontal = ydelta == 0;
            // only right-angle turns get a corner
            if ((xdelta == 0 && ydelta2 == 0) || (ydelta == 0 && xdelta2 == 0)) {
                if (horizontal) {
                    // The first segment (i == 2) and the last may be indented by their full
                    // length; inner segments only by half, so two corners sharing one segment
                    // cannot overlap. Example: (0,0),(100,0),(100,50) with both radii 10 gives
                    // corner1 (90,0) and corner2 (100,10).
                    double xlindent = i == 2 ? Math.abs(xdelta) : Math.abs(xdelta) / 2.0;
                    xlindent = Math.min(xlindent, xradius);
                    double yrindent = i == length - 1 ? Math.abs(ydelta2) : Math.abs(ydelta2) / 2.0;
                    yrindent = Math.min(yrindent, yradius);
                    corner1 = new Point(current.x - (xdelta > 0 ? xlindent : -xlindent), current.y);
                    corner2 = new Point(current.x, current.y + (ydelta2 > 0 ? yrindent : -yrindent));
                } else {
                    double xrindent = i == length - 1 ? Math.abs(xdelta2) : Math.abs(xdelta2) / 2.0;
                    xrindent = Math.min(xrindent, xradius);
                    double ylindent = i == 2 ? Math.abs(ydelta) : Math.abs(ydelta) / 2.0;
                    ylindent = Math.min(ylindent, yradius);
                    corner1 = new Point(current.x, current.y - (ydelta > 0 ? ylindent : -ylindent));
                    corner2 = new Point(current.x + (xdelta2 > 0 ? xrindent : -xrindent), current.y);
                }

                // After removing current and decrementing, i is where the old next point now sits.
                // Each insertion at i pushes next one place on and i follows it, so next iteration
                // reads the original point after next, never an inserted entry.
                points.remove(current);
                --i;
                --length;
                // corner1 is skipped when it lands on the previous point, which happens when the
                // whole first segment is used as the indent.
                if (!(corner1.x == previous.x && corner1.y == previous.y)) {
                    points.add(i, corner1);
                    length++;
                    i++;
                }

                if (cornerType.equals(Consts.LINK_CORNER_BEVEL)) {
                    points.add(i, corner2);
                    length++;
                    i++;
                } else if (cornerType.equals(Consts.LINK_CORNER_ROUND)) {
                    // The Point[] holds the old corner as the curve's control point and corner2 as
                    // its end; routeLink turns it into a QuadSegment.
                    points.add(i, new Point[]{current, corner2});
                    length++;
                    i++;
                }
            }

            previous = current;
            current = next;
        }

        // When the last segment was fully used as the indent, corner2 equals the end point, and
        // the duplicate end point is dropped.
        if (corner2 != null && corner2.x == current.x && corner2.y == current.y) {
            points.remove(current);
        }
    }

    /**
     * Edges count as inside.
     */
    private static boolean containsPoint(Rect rect, double x, double y) {
        if (x >= rect.x && x <= rect.getRight() && y >= rect.y && y <= rect.getBottom()) {
            return true;
        }

        return false;
    }

    /**
     * Returns a point on the rect's border. First it takes the point where the ray from the centre
     * toward insidePoint leaves the rect, picking the side from the ray angle against the diagonal
     * angle. It then snaps to insidePoint's x or y and clamps to the edges.
     */
    private static Point clipToRect(Rect rect, Point insidePoint) {
        double centerX = rect.x + rect.width / 2.0f;
        double centerY = rect.y + rect.height / 2.0f;
        double dx = insidePoint.x - centerX;
        double dy = insidePoint.y - centerY;
        double pointAngle = Math.atan2(dy, dx);
        Point result = new Point(0, 0);
        double complementAngle = Math.PI / 2 - pointAngle;
        double rectAngle = Math.atan2(rect.height, rect.width);
        // Angles near plus or minus pi point left; below minus rectAngle they point toward rect.y;
        // below rectAngle they point right; otherwise toward rect.y + rect.height.
        if ((pointAngle < (-Math.PI + rectAngle)) || (pointAngle > (Math.PI - rectAngle))) {
            result.x = rect.x;
            result.y = (float) (centerY - rect.width * Math.tan(pointAngle) / 2.0);
        } else if (pointAngle < -rectAngle) {
            result.y = rect.y;
            result.x = (float) (centerX - rect.height * Math.tan(complementAngle) / 2.0);
        } else if (pointAngle < rectAngle) {
            result.x = rect.x + rect.width;
            result.y = (float) (centerY + rect.width * Math.tan(pointAngle) / 2.0);
        } else {
            result.y = rect.y + rect.height;
            result.x = (float) (centerX + rect.height * Math.tan(complementAngle) / 2.0);
        }

        // If the point lies within the rect's x range its x is kept, so a segment from it meets
        // the border straight along y; otherwise the same is tried for y.
        if (insidePoint.x >= rect.x && insidePoint.x <= rect.x + rect.width) {
            result.x = insidePoint.x;
        } else if (insidePoint.y >= rect.y && insidePoint.y <= rect.y + rect.height) {
            result.y = insidePoint.y;
        }

        // Coordinates outside the rect are clamped to its edges, so a point outside both ranges
        // maps to the nearest corner. Example: rect (0,0,100,50) and point (30,-40) give (30,0).
        if (insidePoint.x < rect.x) {
            result.x = rect.x;
        } else if (insidePoint.x > rect.x + rect.width) {
            result.x = rect.x + rect.width;
        }

        if (insidePoint.y < rect.y) {
            result.y = rect.y;
        } else if (insidePoint.y > rect.y + rect.height) {
            result.y = rect.y + rect.height;
        }

        return result;
    }

    /**
     * A null NodeUI gives null; otherwise the body bounds object from the NodeUI is returned.
     */
    private static Rect getBodyRect(NodeUI nodeUI) {
        if (nodeUI == null) {
            return null;
        }
        Rect r = nodeUI.getBodyBounds();
        r.x += 0;
        r.y += 0;
        return r;
    }

    // shifts the axis-aligned segments of the route sideways by the bundle offset
    private static void applyLinkBundleOffset(LinkUI linkUI, List points) {
        // Only the y part of the bundle offset is used, and zero leaves the route as it is.
        // Vertical segments move in x and horizontal ones in y, each to one side of its travel
        // direction.
        Point bundleOffset = linkUI.getLinkBundleOffset();
        if (bundleOffset == null || bundleOffset.y == 0) {
            return;
        }

        double offset = bundleOffset.y;
        double angle = Double.NaN;
        boolean horizontalFlipped = false;
        boolean verticalFlipped = false;
        Point point = (Point) points.get(0);
        // previous is a clone, and it is refreshed before next is shifted in place below, so each
        // delta is measured between unshifted coordinates.
        Point previous = point.clone();
        int length = points.size();

        for (int i = 1; i < length; i++) {
            Point next = (Point) points.get(i);
            double xdelta = next.x - previous.x;
            double ydelta = next.y - previous.y;
            previous = next.clone();
            double newAngle;
            // atan2 takes x first here, so angles are measured from the +y axis: 0 for +y, pi for
            // -y, plus or minus pi/2 for +x and -x.
            if (xdelta != 0 && ydelta != 0) {
                newAngle = Math.atan2(xdelta, ydelta);
            } else if (xdelta == 0) {
                if (ydelta > 0) {
                    newAngle = 0;
                } else if (ydelta < 0) {
                    newAngle = Math.PI;
                } else {
                    newAngle = xdelta > 0 ? Math.PI / 2 : -Math.PI / 2;
                }
            } else {
                newAngle = xdelta > 0 ? Math.PI / 2 : -Math.PI / 2;
            }

            // A difference of exactly pi is a reversal. Each reversal toggles the flag, and on the
            // toggles that set it the delta deciding the side is negated.
            if (xdelta == 0) {
                if ((newAngle - angle) % Math.PI == 0 && (newAngle - angle) % (Math.PI * 2) != 0) {
                    verticalFlipped = !verticalFlipped;
                    if (verticalFlipped) {
                        ydelta = -ydelta;
                    }
                }
                // While angle is still NaN the remainder is NaN, which is not equal to 0, so the
                // first segment's start is shifted too. On a straight continuation the start was
                // already moved as the previous segment's end.
                if (angle == Double.NaN || (newAngle - angle) % Math.PI != 0) {
                    point.x += ydelta < 0 ? offset : -offset;
                }
                // Upward segments move by +offset in x and downward ones by -offset; next is the
                // shared Point object, so the following segment starts already shifted.
                next.x += ydelta < 0 ? offset : -offset;
            } else if (ydelta == 0) {
                if ((newAngle - angle) % Math.PI == 0 && (newAngle - angle) % (Math.PI * 2) != 0) {
                    horizontalFlipped = !horizontalFlipped;
                    if (horizontalFlipped) {
                        xdelta = -xdelta;
                    }
                }
                // Leftward segments move up by offset and rightward ones down by offset, mirroring
                // the vertical case.
                if (Double.isNaN(angle) || (newAngle - angle) % Math.PI != 0) {
                    point.y -= xdelta < 0 ? offset : -offset;
                }
                next.y -= xdelta < 0 ? offset : -offset;
            }
            angle = newAngle;
            point = next;
        }
    }

    /**
     * Finds the point at a distance offset along the path plus yOffset across it, with the tangent
     * angle. At least two segments are required. A non-looped path is reversed first, so the
     * offset counts from its last point.
     */
    public static DrawUtil.RotatablePoint getPathPointAt(List<PathSegment> segments, boolean looped, double offset, double yOffset) {
        if (segments == null || segments.size() < 2) {
            throw new IllegalArgumentException("must more than two points");
        }

        if (!looped) {
            segments = reversePath(segments);
        }

        DrawUtil.RotatablePoint result = null;
        double angle = 0;
        Point controlPoint1;
        Point controlPoint2;
        double totalLength = 0;
        double length;
        PathSegment lastPathSegment = segments.get(0);
        PathSegment pathSegment;
        for (int i = 1, count = segments.size(); i < count; i ++) {
            pathSegment = segments.get(i);
            boolean isCurve = pathSegment.isCurve();
            // offset never changes in the loop, so this only fires on the first pass. A
            // non-positive offset is placed along the first segment's direction from its start,
            // which for a negative offset lies before the path.
            if (offset <= 0) {
                controlPoint1 = lastPathSegment.getPoint();
                controlPoint2 = isCurve ? pathSegment.getControlPoint() : pathSegment.getPoint();
                result = createLocator(controlPoint1, Math.atan2(controlPoint2.y - controlPoint1.y, controlPoint2.x - controlPoint1.x), offset, yOffset);
                angle = result.getAngle();
                break;
            }

            length = pathSegment.getLength(lastPathSegment.getPoint());
            // The first segment whose end lies past offset is searched with the distance that
            // remains inside it.
            if (totalLength + length > offset) {
                result = getCurvePointAt(pathSegment, lastPathSegment, offset - totalLength, yOffset, length);
                angle = result.getAngle();
                break;
            } else {
                totalLength += length;
                lastPathSegment = pathSegment;
            }
        }

        // An offset beyond the whole path is extended past the last point along the final
        // direction by the leftover length.
        if (result == null) {
            pathSegment = segments.get(segments.size() - 1);
            controlPoint2 = pathSegment.getPoint();
            controlPoint1 = pathSegment.isCurve() ? pathSegment.getControlPoint() : segments.get(segments.size() - 2).getPoint();
            angle = Math.atan2(controlPoint2.y - controlPoint1.y, controlPoint2.x - controlPoint1.x);
            result = createLocator(controlPoint2, angle, offset - totalLength, yOffset);
        }

        return new DrawUtil.RotatablePoint(result, angle);
    }

    /**
     * A straight segment places the point offset along the line from its start point. A quadratic
     * segment is searched by arc length for the parameter t0, and then only yOffset is applied at
     * that point.
     */
    private static DrawUtil.RotatablePoint getCurvePointAt(PathSegment pathSegment, PathSegment previousPathSegment, double offset, double yOffset, double length) {
        Point point = previousPathSegment.getPoint();
        Point point2 = pathSegment.getPoint();
        double angle;
        if (pathSegment.isCurve()) {
            if (length < 0) {
                pathSegment.getLength(point);
            }
            Point controlPoint = pathSegment.getControlPoint();
            double x = point.x;
            double y = point.y;
            double cx = controlPoint.x;
            double cy = controlPoint.y;
            double x2 = point2.x;
            double y2 = point2.y;

            // quadratic curve: p(t) = b * t^2 + a * t + p0
            double bx = x + x2 - cx * 2;
            double by = y + y2 - cy * 2;

            double t0 = 1;
            // The step count is half the control polygon's length, and at least 1. Example: legs
            // of 30 and 50 give (int)80 / 2 = 40 steps, dt = 0.025. The int cast covers only the
            // sum, so the division by 2 is integer.
            int numberOfDivisions = (int)(1.0 * (Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) + Math.sqrt((x2 - cx) * (x2 - cx) + (y2 - cy) * (y2 - cy)))) / 2;
            double walked = 0;
            if (numberOfDivisions <= 0) {
                numberOfDivisions = 1;
            }
            double dt = 1.0 / numberOfDivisions;
            // Each step adds the speed at the end of the step times dt. Once the walked length
            // passes offset, the overshoot is turned back into a fraction of the step. t0 stays 1
            // if the loop never reaches offset.
            for (int i = 0; i < numberOfDivisions; i++) {
                double t = dt * (i + 1);
                double dx = 2.0 * bx * t + cx * 2 - x * 2;
                double dy = 2.0 * by * t + cy * 2 - y * 2;

                dx *= dt;
                dy *= dt;
                double segmentLength = Math.sqrt(dx * dx + dy * dy);

                walked += segmentLength;
                double delta = walked - offset;
                if (delta >= 0) {
                    t0 = t - delta * dt / segmentLength;
                    break;
                }
            }

            DrawUtil.RotatablePoint result;
            // A back step that leaves t0 below zero yields null for the whole call.
            if (t0 < 0) {
                result = null;
            } else {
                double tangentAngle = Math.atan2(2.0 * by * t0 + cy * 2 - y * 2, 2.0 * bx * t0 + cx * 2 - x * 2);
                Point p0 = new Point(bx * t0 * t0 + (cx * 2 - x * 2) * t0 + x, by * t0 * t0 + (cy * 2 - y * 2) * t0 + y);
                result = new DrawUtil.RotatablePoint(p0, tangentAngle);
            }

            if (result == null) {
                return null;
            }

            point = result;
            angle = result.getAngle();
            offset = 0;
        } else {
            angle = Math.atan2(point2.y - point.y, point2.x - point.x);
        }
        return createLocator(point, angle, offset, yOffset);
    }

    /**
     * Builds a new list from the last segment back to the first. Each segment's getReversePath
     * receives the segment that followed it in the original order; the first call gets null.
     */
    private static List<PathSegment> reversePath(List<PathSegment> segments) {
        List<PathSegment> list = new ArrayList<PathSegment>();
        PathSegment previous = null;
        for (PathSegment pathSegment : reverse(segments)) {
            list.add(pathSegment.getReversePath(previous));
            previous = pathSegment;
        }
        return list;
    }

    /**
     * The matrix rotates by angle and then moves to p. The local point (x, y) is thus taken x
     * along the direction and y across it. Example: angle 0, p (10,10) and (5,2) give (15,12).
     */
    private static DrawUtil.RotatablePoint createLocator(
            Point p, double angle, double x, double y) {
        Matrix matrix = new Matrix();
        matrix.preRotate((float)Math.toDegrees(angle));
        matrix.postTranslate(p.x, p.y);
        p = DrawUtil.transformPoint(new Point((float)x, (float)y), matrix);
        return new DrawUtil.RotatablePoint(p, angle);
    }

    /**
     * Sums each segment's length measured from the previous segment's end point; the first segment
     * gets null, and fewer than two segments give 0.
     */
    public static float getPathLength(List<PathSegment> segments) {
        Utils.checkArgument(segments, "points");
        int length = segments.size();
        if (length < 2) {
            return 0f;
        }

        float len = 0;
        Point lastPoint = null;
        for (PathSegment pathSegment : segments) {
            len += pathSegment.getLength(lastPoint);
            lastPoint = pathSegment.getPoint();
        }

        return len;
    }

    /**
     * Places a point at distance hypot from otherPoint, turned by beta with sin(beta) =
     * bundleOffset / hypot. It then lies bundleOffset across the line and sqrt(hypot² -
     * bundleOffset²) along it. Example: along 3 and across 4 give hypot 5, and at angle 0 the
     * point is otherPoint + (3,-4).
     */
    private static Point getBundleOffsetPoint(Point otherPoint, double hypot, double angle, double bundleOffset) {
        double beta = Math.asin(bundleOffset / hypot);
        double x = otherPoint.x + Math.cos(angle - beta) * hypot;
        double y = otherPoint.y + Math.sin(angle - beta) * hypot;
        return new Point(x, y);
    }

    /**
     * Steps by the direction vector, one unit per step for unit vectors, until the point leaves
     * the obstacle. After maxSteps without success it returns the last position, or the start copy
     * if maxSteps is not positive.
     */
    private static Point findFreePoint(Rect obstacle, Point point, double xdirection, double ydirection, int maxSteps) {
        Point result = point.clone();
        while (maxSteps-- > 0) {
            result.x += xdirection;
            result.y += ydirection;
            if (!obstacle.intersects(result)) {
                return result;
            }
        }
        return result;
    }

    /**
     * The step limit is the segment's length, so the result never passes p2 by more than rounding.
     */
    private static Point clipLineToRect(Rect rect, Point p1, Point p2) {
        double angle = Math.atan2(p2.y - p1.y, p2.x - p1.x);
        double distance = p1.distance(p2);
        double xdirection = Math.cos(angle);
        double ydirection = Math.sin(angle);
        return findFreePoint(rect, p1, xdirection, ydirection, Utils.toInt(distance));
    }

    /**
     * Fills path and returns it, or returns null when the axis-aligned route lacks a body rect or
     * has no points left. The axis-aligned branch works from the agents' NodeUI body rects; the
     * other branch uses the given body bounds and the link's own segments.
     */
    public static List<PathSegment> routeLink(LinkUI linkUI, Rect fromBodyBounds, Rect toBodyBounds, List<PathSegment> path) {
        String type = linkUI.getStringStyle(Styles.LINK_TYPE);

        // Axis-aligned routing is used only for links without own path segments, not looped, whose
        // type is orthogonal, horizontal-vertical, extend or flexional.
        boolean axisAligned = false;
        if (linkUI.getData().hasPathSegments()) {
            axisAligned = false;
        } else if (linkUI.getData().isLooped()) {
            axisAligned = false;
        } else {
            axisAligned = false;
            if (type.equals(Consts.LINK_TYPE_ORTHOGONAL) || type.equals(Consts.LINK_TYPE_ORTHOGONAL_HORIZONTAL) ||
                type.equals(Consts.LINK_TYPE_HORIZONTAL_VERTICAL) || type.equals(Consts.LINK_TYPE_ORTHOGONAL_VERTICAL) ||
                type.equals(Consts.LINK_TYPE_VERTICAL_HORIZONTAL) ||
                type.equals(Consts.LINK_TYPE_EXTEND_TOP) || type.equals(Consts.LINK_TYPE_EXTEND_LEFT) ||
                type.equals(Consts.LINK_TYPE_EXTEND_BOTTOM) || type.equals(Consts.LINK_TYPE_EXTEND_RIGHT) ||
                type.equals(Consts.LINK_TYPE_FLEXIONAL) || type.equals(Consts.LINK_TYPE_FLEXIONAL_HORIZONTAL) ||
                type.equals(Consts.LINK_TYPE_FLEXIONAL_VERTICAL)) {

                axisAligned = true;
            }
        }

        if (axisAligned) {
            NodeUI fromNodeUI = (NodeUI)linkUI.getNetwork().getElementUI(linkUI.getData().getFromAgent());
            Rect fromBounds = fromNodeUI == null ? null : getBodyRect(fromNodeUI);
            if (fromBounds == null) {
                return null;
            }

            NodeUI toNodeUI = (NodeUI)linkUI.getNetwork().getElementUI(linkUI.getData().getToAgent());
            Rect toBounds = toNodeUI == null ? null : getBodyRect(toNodeUI);
            if (toBounds == null) {
                return null;
            }
            boolean horizontal;
            // Most types fix the main axis themselves. Otherwise the axis with the larger free gap
            // wins, with ties going to horizontal. Example: from (0,0,50,50) and to (200,20,50,50)
            // give a horizontal gap of 150 against a vertical gap of -30.
            if (type != null && (type.equals(Consts.LINK_TYPE_FLEXIONAL_HORIZONTAL) || type.equals(Consts.LINK_TYPE_ORTHOGONAL_HORIZONTAL) ||
                type.equals(Consts.LINK_TYPE_HORIZONTAL_VERTICAL) || type.equals(Consts.LINK_TYPE_EXTEND_LEFT) || type.equals(Consts.LINK_TYPE_EXTEND_RIGHT))) {

                horizontal = true;
            } else if (type != null && (type.equals(Consts.LINK_TYPE_FLEXIONAL_VERTICAL) || type.equals(Consts.LINK_TYPE_ORTHOGONAL_VERTICAL) ||
                type.equals(Consts.LINK_TYPE_VERTICAL_HORIZONTAL) || type.equals(Consts.LINK_TYPE_EXTEND_TOP) || type.equals(Consts.LINK_TYPE_EXTEND_BOTTOM))) {

                horizontal = false;
            } else {
                double gap = (double) (Math.max(fromBounds.x + fromBounds.width,
                        toBounds.x + toBounds.width) - Math.min(fromBounds.x, toBounds.x)) - fromBounds.width - toBounds.width;
                horizontal = gap >= (double) (Math.max(fromBounds.y + fromBounds.height, toBounds.y + toBounds.height) - Math.min(fromBounds.y, toBounds.y)) - fromBounds.height - toBounds.height;
            }

            List points = new ArrayList();
            Point fromPoint;
            Point toPoint;
            double xfrom;
            double yfrom;
            double xto;
            double yto;
            double fromExtend;
            double toExtend;
            // Flexional routes leave each node by a stub of length extend, taken from the side
            // facing the other node.
            if (isFlexionalStyle(type)) {
                double extend = linkUI.getFloatStyle(Styles.LINK_EXTEND);
                if (horizontal) {
                    // left1 means to lies wholly left of from, left2 means from lies wholly left
                    // of to. Both cannot hold at once, so equal flags mean the rects overlap in x.
                    boolean left1 = toBounds.x + toBounds.width < fromBounds.x;
                    boolean left2 = fromBounds.x + fromBounds.width < toBounds.x;
                    xfrom = left1 ? fromBounds.x : fromBounds.x + fromBounds.width;
                    yfrom = fromBounds.y + fromBounds.height / 2.0f;
                    xto = left2 ? toBounds.x : toBounds.x + toBounds.width;
                    yto = toBounds.y + toBounds.height / 2.0f;
                    fromExtend = left1 ? -extend : extend;
                    fromPoint = new Point(xfrom + fromExtend, yfrom);
                    toExtend = left2 ? -extend : extend;
                    toPoint = new Point(xto + toExtend, yto);
                    // Overlapping in x, the route goes around the right side, or the left if left1
                    // were set, at extend beyond the outer edge.
                    if (left1 == left2) {
                        xfrom = left1 ? Math.min(xfrom, xto) - extend : Math.max(xfrom, xto) + extend;
                        points.add(new Point(xfrom, yfrom));
                        points.add(new Point(xfrom, yto));
                    } else {
                        // When the stubs have crossed because the nodes are closer than twice
                        // extend, a jog at mid height joins them. Otherwise the two stub ends are
                        // joined directly.
                        boolean left = fromPoint.x < toPoint.x;
                        if (left == left1) {
                            double middleY = yfrom + (yto - yfrom) / 2.0;
                            points.add(fromPoint);
                            points.add(new Point(fromPoint.x, middleY));
                            points.add(new Point(toPoint.x, middleY));
                            points.add(toPoint);
                        } else {
                            points.add(fromPoint);
                            points.add(toPoint);
                        }
                    }
                } else {
                    // Vertical mirror of the horizontal case, comparing y extents and jogging at
                    // mid width.
                    boolean top1 = toBounds.y + toBounds.height < fromBounds.y;
                    boolean top2 = fromBounds.y + fromBounds.height < toBounds.y;
                    xfrom = fromBounds.x + fromBounds.width / 2.0f;
                    yfrom = top1 ? fromBounds.y : fromBounds.y + fromBounds.height;
                    xto = toBounds.x + toBounds.width / 2.0f;
                    yto = top2 ? toBounds.y : toBounds.y + toBounds.height;
                    fromExtend = top1 ? -extend : extend;
                    fromPoint = new Point(xfrom, yfrom + fromExtend);
                    toExtend = top2 ? -extend : extend;
                    toPoint = new Point(xto, yto + toExtend);
                    if (top1 == top2) {
                        yfrom = top1 ? Math.min(yfrom, yto) - extend : Math.max(yfrom, yto) + extend;
                        points.add(new Point(xfrom, yfrom));
                        points.add(new Point(xto, yfrom));
                    } else {
                        boolean top = fromPoint.y < toPoint.y;
                        if (top == top1) {
                            double middleX = xfrom + (xto - xfrom) / 2.0;
                            points.add(fromPoint);
                            points.add(new Point(middleX, fromPoint.y));
                            points.add(new Point(middleX, toPoint.y));
                            points.add(toPoint);
                        } else {
                            points.add(fromPoint);
                            points.add(toPoint);
                        }
                    }
                }
            } else {
                // Without a LINK_CONTROL_POINT style, the control point is derived below from the
                // split settings, the extend side or the to centre.
                Point controlPoint = (Point)linkUI.getStyle(Styles.LINK_CONTROL_POINT);
                boolean customControlPoint = controlPoint != null;
                boolean middleHorizontal = horizontal;
                if (controlPoint != null) {
                    Rect linkBounds = new Rect().union(fromBounds).union(toBounds);
                    // a control point outside both nodes decides the direction of the middle segment
                    if (!linkBounds.intersects(controlPoint)) {
                        double x = controlPoint.x;
                        double y = controlPoint.y;
                        double top = linkBounds.y;
                        double left = linkBounds.x;
                        double bottom = linkBounds.getBottom();
                        double right = linkBounds.getRight();
                        // A control point outside both rects that lies mostly above or below them
                        // gives vertical legs and a horizontal run at its y. Otherwise the legs
                        // are horizontal and the run is vertical at its x.
                        middleHorizontal = !((y < top) && (top - y > left - x) && (top - y > x - right)) && !((y > bottom) && (y - bottom > left - x) && (y - bottom > x - right));
                    }
                } else {
                    // Horizontal-vertical and vertical-horizontal types turn at the to node's
                    // centre.
                    if (!type.equals(Consts.LINK_TYPE_HORIZONTAL_VERTICAL) && !type.equals(Consts.LINK_TYPE_VERTICAL_HORIZONTAL)) {
                        if (!isExtendStyle(type)) {
                            double value = linkUI.getBooleanStyle(Styles.LINK_SPLIT_BY_PERCENT)
                                    ? computeSplitPosition(horizontal, fromBounds, toBounds, linkUI.getFloatStyle(Styles.LINK_SPLIT_PERCENT))
                                    : linkUI.getFloatStyle(Styles.LINK_SPLIT_VALUE);
                            // An infinite split value also targets the to centre. A zero value
                            // uses the from centre. Any other value is placed by
                            // computeOffsetPosition on the from node's centre line.
                            if (value != Double.NEGATIVE_INFINITY && value != Double.POSITIVE_INFINITY) {
                                if (value == 0) {
                                    controlPoint = new Point(fromBounds.x + fromBounds.width / 2.0f, fromBounds.y + fromBounds.height / 2.0f);
                                } else {
                                    if (horizontal) {
                                        // Sums of start and end are twice the centres, so this
                                        // compares the two centres along x.
                                        boolean left = fromBounds.x + fromBounds.getRight() < toBounds.x + toBounds.getRight();
                                        controlPoint = new Point(computeOffsetPosition(left, value, fromBounds.x, fromBounds.width), fromBounds.y + fromBounds.height / 2.0f);
                                    } else {
                                        boolean top = fromBounds.y + fromBounds.getBottom() < toBounds.y + toBounds.getBottom();
                                        controlPoint = new Point(fromBounds.x + fromBounds.width / 2.0f, computeOffsetPosition(top, value, fromBounds.y, fromBounds.height));
                                    }
                                }
                            } else {
                                controlPoint = new Point(toBounds.x + toBounds.width / 2.0f, toBounds.y + toBounds.height / 2.0f);
                            }
                        } else {
                            // Extend types put the control point extend beyond the union of both
                            // rects on their side, centred along it.
                            double top = Math.min(fromBounds.y, toBounds.y);
                            double left = Math.min(fromBounds.x, toBounds.x);
                            double bottom = Math.max(fromBounds.getBottom(), toBounds.getBottom());
                            double right = Math.max(fromBounds.getRight(), toBounds.getRight());
                            double gap = linkUI.getFloatStyle(Styles.LINK_EXTEND);
                            if (type.equals(Consts.LINK_TYPE_EXTEND_TOP)) {
                                controlPoint = new Point((left + right) / 2.0, top - gap);
                            } else if (type.equals(Consts.LINK_TYPE_EXTEND_LEFT)) {
                                controlPoint = new Point(left - gap, (top + bottom) / 2.0);
                            } else if (type.equals(Consts.LINK_TYPE_EXTEND_BOTTOM)) {
                                controlPoint = new Point((left + right) / 2.0, bottom + gap);
                            } else if (type.equals(Consts.LINK_TYPE_EXTEND_RIGHT)) {
                                controlPoint = new Point(right + gap, (top + bottom) / 2.0);
                            }
                        }
                    } else {
                        controlPoint = new Point(toBounds.x + toBounds.width / 2.0f, toBounds.y + toBounds.height / 2.0f);
                    }
                }

                double overlapEnd;
                double toLevel;
                double overlapStart;
                // In this branch xfrom and yfrom hold the start and end of the rects' x overlap,
                // xto is the run's x, and yto and toLevel are the heights of the from and to legs.
                if (middleHorizontal) {
                    xfrom = Math.max(fromBounds.x, toBounds.x);
                    yfrom = Math.min(fromBounds.x + fromBounds.width, toBounds.x + toBounds.width);
                    xto = controlPoint != null ? controlPoint.x : yfrom + (xfrom - yfrom) / 2.0;
                    yto = fromBounds.y + fromBounds.height / 2.0f;
                    toLevel = toBounds.y + toBounds.height / 2.0f;
                    // A custom control point inside a node's height range moves that node's leg to
                    // the control point's height instead of its centre.
                    if (customControlPoint && controlPoint != null) {
                        if (controlPoint.y >= fromBounds.y && controlPoint.y <= fromBounds.y + fromBounds.height) {
                            yto = controlPoint.y;
                        }

                        if (controlPoint.y >= toBounds.y && controlPoint.y <= toBounds.y + toBounds.height) {
                            toLevel = controlPoint.y;
                        }
                    }

                    // Turn points inside either rect are dropped; clipToRect later connects the
                    // route to the borders.
                    if (!containsPoint(toBounds, xto, yto) && !containsPoint(fromBounds, xto, yto)) {
                        points.add(new Point(xto, yto));
                    }

                    if (!containsPoint(toBounds, xto, toLevel) && !containsPoint(fromBounds, xto, toLevel)) {
                        points.add(new Point(xto, toLevel));
                    }

                    if (points.size() == 0) {
                        if (controlPoint != null) {
                            if (!containsPoint(toBounds, xto, controlPoint.y) && !containsPoint(fromBounds, xto, controlPoint.y)) {
                                points.add(new Point(xto, controlPoint.y));
                            }
                        } else {
                            overlapStart = Math.max(fromBounds.y, toBounds.y);
                            overlapEnd = Math.min(fromBounds.y + fromBounds.height, toBounds.y + toBounds.height);
                            points.add(new Point(xto, overlapStart + (overlapEnd - overlapStart) / 2.0));
                        }
                    }
                } else {
                    // Same as above with axes swapped: xto is now the run's y, and the points are
                    // built as (leg x, run y).
                    xfrom = Math.max(fromBounds.y, toBounds.y);
                    yfrom = Math.min(fromBounds.y + fromBounds.height, toBounds.y + toBounds.height);
                    xto = controlPoint != null ? controlPoint.y : yfrom + (xfrom - yfrom) / 2.0;
                    yto = fromBounds.x + fromBounds.width / 2.0f;
                    toLevel = toBounds.x + toBounds.width / 2.0f;
                    if (customControlPoint && controlPoint != null) {
                        if (controlPoint.x >= fromBounds.x && controlPoint.x <= fromBounds.x + fromBounds.width) {
                            yto = controlPoint.x;
                        }

                        if (controlPoint.x >= toBounds.x && controlPoint.x <= toBounds.x + toBounds.width) {
                            toLevel = controlPoint.x;
                        }
                    }

                    if (!containsPoint(toBounds, yto, xto) && !containsPoint(fromBounds, yto, xto)) {
                        points.add(new Point(yto, xto));
                    }

                    if (!containsPoint(toBounds, toLevel, xto) && !containsPoint(fromBounds, toLevel, xto)) {
                        points.add(new Point(toLevel, xto));
                    }

                    if (points.size() == 0) {
                        if (controlPoint != null) {
                            if (!containsPoint(toBounds, controlPoint.x, xto) && !containsPoint(fromBounds, controlPoint.x, xto)) {
                                points.add(new Point(controlPoint.x, xto));
                            }
                        } else {
                            overlapStart = Math.max(fromBounds.x, toBounds.x);
                            overlapEnd = Math.min(fromBounds.x + fromBounds.width, toBounds.x + toBounds.width);
                            points.add(new Point(overlapStart + (overlapEnd - overlapStart) / 2.0, xto));
                        }
                    }
                }

                // A zero split flips horizontal; of the code below, only the border join for an
                // empty point list reads it.
                double value = linkUI.getBooleanStyle(Styles.LINK_SPLIT_BY_PERCENT)
                        ? computeSplitPosition(horizontal, fromBounds, toBounds, linkUI.getFloatStyle(Styles.LINK_SPLIT_PERCENT))
                        : linkUI.getFloatStyle(Styles.LINK_SPLIT_VALUE);
                if (value == 0) {
                    horizontal = !horizontal;
                }
            }

            boolean clipFromFirst;
            // With no inner points left, the two rects are joined by one segment between their
            // facing border points. clipFromFirst decides which rect is clipped first.
            if (points.size() == 0) {
                // For a horizontal route, to is clipped first only when from is the shorter rect
                // and their heights add up to at least their span plus half of from's height;
                // vertical routes compare widths likewise. Otherwise from is clipped first.
                if (horizontal) {
                    if (fromBounds.height < toBounds.height && !(fromBounds.height + toBounds.height < Math.max(fromBounds.getBottom(),
                            toBounds.getBottom()) - Math.min(fromBounds.y, toBounds.y) + fromBounds.height / 2.0f)) {
                        clipFromFirst = false;
                    } else {
                        clipFromFirst = true;
                    }
                } else if (fromBounds.width < toBounds.width && !(fromBounds.width + toBounds.width < Math.max(fromBounds.getRight(),
                        toBounds.getRight()) - Math.min(fromBounds.x, toBounds.x) + fromBounds.width / 2.0f)) {
                    clipFromFirst = false;
                } else {
                    clipFromFirst = true;
                }

                // The first clip aims at the other rect's centre, and the second aims at the first
                // clip result, so both ends face each other.
                if (clipFromFirst) {
                    points.add(clipToRect(fromBounds, new Point(toBounds.x + toBounds.width / 2.0f, toBounds.y + toBounds.height / 2.0f)));
                    points.add(clipToRect(toBounds, (Point) points.get(points.size() - 1)));
                } else {
                    Point point = clipToRect(toBounds, new Point(fromBounds.x + fromBounds.width / 2.0f, fromBounds.y + fromBounds.height / 2.0f));
                    points.add(clipToRect(fromBounds, point));
                    points.add(point);
                }
            } else {
                // Example: from (0,0,50,50), to (200,100,50,50) and turn points (125,25),(125,125)
                // give the route (50,25),(125,25),(125,125),(200,125).
                points.add(0, clipToRect(fromBounds, (Point) points.get(0)));
                points.add(clipToRect(toBounds, (Point) points.get(points.size() - 1)));
            }

            int length = points.size();
            int i;
            // drop inner points that repeat their predecessor
            if (length > 2) {
                Point first = (Point) points.get(0);

                for (i = 1; i < length - 1; ++i) {
                    Point point = (Point) points.get(i);
                    // The last point is never checked, and first advances to the current point
                    // even after a removal, which is harmless because both are equal.
                    if (point.x == first.x && point.y == first.y) {
                        points.remove(point);
                        --length;
                        --i;
                    }

                    first = point;
                }
            }

            // The bundle shift comes before corner rounding, so corners are cut on the shifted
            // route.
            applyLinkBundleOffset(linkUI, points);
            // Only the plain flexional type skips rounding; its horizontal and vertical variants
            // are rounded.
            if (!Consts.LINK_TYPE_FLEXIONAL.equals(type)) {
                roundCorners(points, linkUI);
            }

            if (points.isEmpty()) {
                return null;
            }

            // The first point becomes a move, each later Point a line, and each Point[] a
            // quadratic segment whose control is the old corner.
            Point p0 = (Point) points.get(0);
            path.add(new PathSegment.MoveSegment(p0));

            Object obj;
            for(i = 1; i < points.size(); ++i) {
                obj = points.get(i);
                if (obj instanceof Point) {
                    Point p = (Point)obj;
                    path.add(new PathSegment.LineSegment(p));
                } else if (obj instanceof Point[]) {
                    Point[] values = (Point[])obj;
                    path.add(new PathSegment.QuadSegment(values[0].x, values[0].y, values[1].x, values[1].y));
                }
            }
            return path;
        }

        // The link's own segments are appended first; move and end segments are then added around
        // them.
        linkUI.getData().toPathSegments(path);

        PathSegment.MoveSegment moveSegment;
        PathSegment lineSegment = null;
        Point fromVisiblePoint = fromBodyBounds.getCenter();
        Point toVisiblePoint = toBodyBounds.getCenter();
        Point linkBundleOffset = linkUI.getLinkBundleOffset();
        boolean insert = false;
        boolean intersects = fromBodyBounds.intersects(toBodyBounds);
        // With no own segments and no bundle offset the link is one straight line between the
        // centres. Each end is stepped outward along that line until it leaves its body, unless
        // the bodies intersect, in which case the centres are used.
        if (path.isEmpty() && linkBundleOffset == null) {
            double direction = Math.atan2(toVisiblePoint.y - fromVisiblePoint.y, toVisiblePoint.x - fromVisiblePoint.x);
            double lineLength = fromVisiblePoint.distance(toVisiblePoint);
            double xdirection = Math.cos(direction);
            double ydirection = Math.sin(direction);
            int maxSteps = Utils.toInt(lineLength);
            Point fromPoint = fromVisiblePoint.clone();
            Point toPoint = toVisiblePoint.clone();
            if (!intersects) {
                fromPoint = findFreePoint(fromBodyBounds, fromVisiblePoint, xdirection, ydirection, maxSteps);
                toPoint = findFreePoint(toBodyBounds, toVisiblePoint, -xdirection, -ydirection, maxSteps);
            }

            moveSegment = new PathSegment.MoveSegment(fromPoint);
            lineSegment = new PathSegment.LineSegment(toPoint);
        } else {
            Point fromPoint;
            Point toPoint;
            // A bundled link gets extra inner points on either end. With the opposite angle and
            // opposite sign at the to end, both lie bundleOffset to the same side, so the line
            // between them runs parallel to the centre line.
            if (linkBundleOffset != null) {
                double offset = linkBundleOffset.x;
                double bundleOffset = linkBundleOffset.y;
                double newAngle = Math.atan2(toVisiblePoint.y - fromVisiblePoint.y, toVisiblePoint.x - fromVisiblePoint.x);
                double fromOffset = offset;
                double toOffset = offset;
                // For separate bodies a quarter of width plus height is added as an estimate of
                // the distance to leave each body.
                if (!intersects) {
                    fromOffset += (fromBodyBounds.height + fromBodyBounds.width) / 4.0f;
                    toOffset += (toBodyBounds.height + toBodyBounds.width) / 4.0f;
                }
                fromPoint = getBundleOffsetPoint(fromVisiblePoint, Math.sqrt(fromOffset * fromOffset + bundleOffset * bundleOffset), newAngle, bundleOffset);
                toPoint = getBundleOffsetPoint(toVisiblePoint, Math.sqrt(toOffset * toOffset + bundleOffset * bundleOffset), newAngle + Math.PI, -bundleOffset);
                path.add(0, new PathSegment.LineSegment(fromPoint));
                path.add(new PathSegment.LineSegment(toPoint));
            } else {
                // Without a bundle offset, the ends are clipped toward the first point of the own
                // segments and toward the end point of the last one.
                fromPoint = path.get(0).getFirstPoint();
                PathSegment pathSegment = path.get(path.size() - 1);
                toPoint = pathSegment.getPoint();
                // a last quadratic segment without its end point takes the clipped end point
                if (Consts.SEGMENT_QUADTO == pathSegment.type && pathSegment.points[1] == null) {
                    lineSegment = pathSegment;
                    toPoint = pathSegment.getControlPoint();
                    insert = true;
                }
            }

            // Each visible end starts at its body centre and is stepped toward its neighbouring
            // point until it lies outside the body; intersecting bodies keep the centres.
            if (!intersects) {
                fromVisiblePoint = clipLineToRect(fromBodyBounds, fromVisiblePoint, fromPoint);
                toVisiblePoint = clipLineToRect(toBodyBounds, toVisiblePoint, toPoint);
            }

            moveSegment = new PathSegment.MoveSegment(fromVisiblePoint);
            // The clipped end point fills in the open end of the trailing quadratic segment, so no
            // extra line is added.
            if (insert) {
                lineSegment.points[1] = toVisiblePoint;
            } else {
                lineSegment = new PathSegment.LineSegment(toVisiblePoint);
            }
        }

        // The move goes first and the end line last, wrapping whatever segments were built above.
        path.add(0, moveSegment);
        if (!insert) {
            path.add(lineSegment);
        }
        return path;
    }
}
