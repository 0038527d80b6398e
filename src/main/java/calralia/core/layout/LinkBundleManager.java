/*
 * Keeps one LinkBundle for each unordered pair of end nodes, so the links A→B and B→A land in the
 * same bundle. Links are filed by their current endpoints through addLink and removeLink, or are
 * moved with updateBundle when one endpoint changes. A bundle is created with its first member and
 * taken out of the map as soon as its last member leaves. NodePair is the map key; its equals and
 * hashCode ignore the order of the two nodes.
 */
package calralia.core.layout;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import calralia.model.Link;
import calralia.model.Node;

public final class LinkBundleManager {

    //--------------------------------------------------------------------------//
    //                                  field                                   //
    //--------------------------------------------------------------------------//
    private Map<NodePair, LinkBundle> bundles = new HashMap<NodePair, LinkBundle>();

    //--------------------------------------------------------------------------//
    //                              public methods                              //
    //--------------------------------------------------------------------------//
    public Collection<LinkBundle> getBundles() {
        // Returns the map's live value view, so later additions and removals show through it.
        return this.bundles.values();
    }

    public LinkBundle getBundle(Link link) {
        // A link marked invalid has no bundle.
        if (link.isInvalid()) {
            return null;
        }

        NodePair pair = keyOf(link);
        // A link missing either endpoint has no key and therefore no bundle.
        if (pair == null) {
            return null;
        }
        return this.bundles.get(pair);
    }

    public LinkBundle findBundle(Node node1, Node node2) {
        // Either order of the two nodes finds the same bundle.
        return this.bundles.get(createKey(node1, node2));
    }

    //--------------------------------------------------------------------------//
    //                             bundle maintenance                           //
    //--------------------------------------------------------------------------//
    private void removeFromBundle(Link link, NodePair key) {
        LinkBundle bundle = bundles.get(key);
        if (bundle != null) {
            bundle.removeMember(link);
            // Dropping an empty bundle means the next link between these nodes starts a fresh one.
            if (bundle.hasNoMembers()) {
                this.bundles.remove(key);
            }
        }
    }

    private void addToBundle(Link link, NodePair key) {
        LinkBundle bundle = this.bundles.get(key);
        if (bundle == null) {
            // The new bundle's from and to nodes come from the key that created it, so the first
            // link filed decides the fromNode that getOffset uses for its sign flip.
            bundle = new LinkBundle(key.first, key.second);
            this.bundles.put(key, bundle);
        }
        bundle.addMember(link);
    }

    /**
     * Moves the link from the oldAgent-commonAgent bundle to the newAgent-commonAgent bundle. A
     * null commonAgent skips both steps. A null agent skips only its own step.
     */
    public void updateBundle(Link link, Node oldAgent, Node newAgent, Node commonAgent) {
        // Without the shared endpoint neither key can be built, so the link stays where it is.
        if (commonAgent == null) {
            return;
        }
        if (oldAgent != null) {
            NodePair key = createKey(oldAgent, commonAgent);
            removeFromBundle(link, key);
        }
        if (newAgent != null) {
            NodePair key = createKey(newAgent, commonAgent);
            addToBundle(link, key);
        }
    }

    private static NodePair createKey(Node node1, Node node2) {
        return new NodePair(node1, node2);
    }

    private static NodePair keyOf(Link link) {
        Node fromAgent = link.getFromAgent();
        Node toAgent = link.getToAgent();

        // A link with a missing endpoint is neither added nor removed.
        if (fromAgent != null && toAgent != null) {
            return createKey(fromAgent, toAgent);
        }
        return null;
    }

    public void removeLink(Link link) {
        NodePair key = keyOf(link);
        if (key == null) {
            return;
        }
        removeFromBundle(link, key);
    }

    public void addLink(Link link) {
        NodePair key = keyOf(link);
        if (key == null) {
            return;
        }
        addToBundle(link, key);
    }

    public void clear() {
        // Drops every bundle without calling removeMember, so the bundles themselves are not
        // invalidated.
        this.bundles.clear();
    }

    //--------------------------------------------------------------------------//
    //                              NodePair class                              //
    //--------------------------------------------------------------------------//
    static final class NodePair {

        //--------------------------------------------------------------------------//
        //                             fields                                       //
        //--------------------------------------------------------------------------//
        Node first;
        Node second;

        //--------------------------------------------------------------------------//
        //                              constructors                                //
        //--------------------------------------------------------------------------//
        NodePair(Node first, Node second) {
            this.first = first;
            this.second = second;
        }

        //--------------------------------------------------------------------------//
        //                              public methods                              //
        //--------------------------------------------------------------------------//
        @Override
        public int hashCode() {
            // Both nodes must be non-null, because hashCode and equals call methods on them.
            int a = this.first.hashCode();
            int b = this.second.hashCode();
            // order-independent: the larger hash always comes first
            if (a < b) {
                // Swaps a and b by adding and subtracting; int overflow wraps and still gives the
                // exact swap. The hashes 3 and 7 become a=7 and b=3 in either order, which gives
                // (7+713)*31+3 = 22323.
                a = a + b;
                b = a - b;
                a = a - b;
            }

            return (a + 713) * 31 + b;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof NodePair)) {
                return false;
            }
            final NodePair another = (NodePair) object;
            // A match in the same or the swapped order counts as equal, which keeps equals
            // consistent with the order-independent hashCode.
            if (this.first.equals(another.first)
                    && this.second.equals(another.second)) {
                return true;
            }
            if (this.first.equals(another.second)
                    && this.second.equals(another.first)) {
                return true;
            }
            return false;
        }
    }
}
