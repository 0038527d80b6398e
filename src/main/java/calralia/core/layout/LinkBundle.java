/*
 * Groups the links joining one pair of nodes and works out a drawing offset for each, so that
 * several links between the same nodes draw apart. A change in membership sets two separate flags.
 * The dirty flag makes the next getOffset rebuild the offsets map. The needsUpdate flag makes the
 * next updateLayout rescan for the first enabled link and for whether more than one is enabled,
 * then send every member a property-change event. The expanded flag is seeded once, from the first
 * link passed to addLink, and is written to all members as a style whenever it changes.
 */
package calralia.core.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calralia.Consts;
import calralia.Defaults;
import calralia.Styles;
import calralia.Utils;
import calralia.core.model.ILinkBundle;
import calralia.event.ElementPropertyChangeEvent;
import calralia.model.Data;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.LinkUI;
import calralia.network.Network;

/**
 * Help class to add link bundling to {@link calralia.network.Network}.
 *
 * <p/> All links between the same two nodes (in either direction) share one bundle,
 * and every bundle-enabled link of the bundle is rendered with its own offset.
 */
public final class LinkBundle extends Data implements ILinkBundle {

    //--------------------------------------------------------------------------//
    //                                  fields                                  //
    //--------------------------------------------------------------------------//
    private Node fromNode;
    private Node toNode;
    private List<Link> links;
    /**
     * Offset for each bundle-enabled member, filled by getOffset; a link with no entry is drawn
     * with offset 0.
     */
    private Map<Link, Float> offsets = new HashMap<Link, Float>();
    /**
     * True while offsets are stale; it starts true, and getOffset clears it only after building
     * offsets for two or more members.
     */
    private boolean dirty = true;
    private boolean expanded = Defaults.LINK_BUNDLE_EXPANDED;
    /**
     * True until addLink has read the expanded style from a link, so that style is read once per
     * bundle.
     */
    private boolean expandedStylePending = true;
    /**
     * First bundle-enabled member found by updateLayout, or the only member when there are fewer
     * than two; removeLink compares against it.
     */
    private Link firstLink;
    /**
     * True once updateLayout has found at least two bundle-enabled members; attachTo returns it.
     */
    private boolean multiple = false;
    /**
     * Set by clearLinks after a membership change; updateLayout does nothing while it is false.
     */
    private boolean needsUpdate = false;

    //--------------------------------------------------------------------------//
    //                              constructors                                //
    //--------------------------------------------------------------------------//
    public LinkBundle(Node fromNode, Node toNode) {
        this.fromNode = fromNode;
        this.toNode = toNode;

        this.links = new ArrayList<Link>();
    }

    //--------------------------------------------------------------------------//
    //                          bundle membership and state                     //
    //--------------------------------------------------------------------------//
    void addMember(Link link) {
        // ArrayList.add always returns true, so every call marks the offsets stale and schedules a
        // layout scan, and a link added twice is stored twice; no network is passed, so no element
        // sizes are invalidated here.
        if (this.links.add(link)) {
            invalidate(null);
            clearLinks();
        }
    }

    void removeMember(Link link) {
        // Removes one occurrence; if the link was not a member, nothing is invalidated.
        if (this.links.remove(link)) {
            invalidate(null);
            clearLinks();
        }
    }

    public boolean hasNoMembers() {
        return this.links.isEmpty();
    }

    @Override
    public boolean attachTo(Network network) {
        // Runs any pending layout scan first, so the returned flag matches the current membership
        // and enable states.
        updateLayout(network);
        return multiple;
    }

    //--------------------------------------------------------------------------//
    //                             offset computation                           //
    //--------------------------------------------------------------------------//
    public boolean invalidate(Network network) {
        // Already stale, so there is nothing to do, and false tells the caller that no work was
        // done.
        if (this.dirty) {
            return false;
        }

        this.dirty = true;
        // With a network, each member's cached size is invalidated so it is measured again with
        // the new offsets.
        if (network != null) {
            for (Link link : this.links) {
                network.invalidateElementSize(link);
            }
            return true;
        }
        return true;
    }

    @Override
    public float getOffset(LinkUI linkUI) {
        Network network = linkUI.getNetwork();
        // Offsets are rebuilt lazily on the first request after invalidation, using the network of
        // whichever link asked.
        if (this.dirty) {
            this.offsets.clear();

            int size = this.links.size();
            // With fewer than two members the map stays empty and dirty stays true, so every link
            // gets 0 and the check runs again on the next call.
            if (size >= 2) {
                final boolean looped = Utils.equals(this.fromNode, this.toNode);

                // A bundle whose two nodes are the same node is a loop bundle and uses its own gap
                // style.
                final String gapStyle = looped
                        ? Styles.LINK_BUNDLE_LOOPED_GAP
                        : Styles.LINK_BUNDLE_GAP;

                float totalOffset = 0;
                boolean firstEnabled = true;
                // The first enabled member sits at 0, and each later enabled member adds its own
                // gap style to the running total; three enabled links with gap 10 get 0, 10 and
                // 20, with a total of 20. Disabled members get no entry.
                for (int i = 0; i < size; i++) {
                    Link link = this.links.get(i);
                    if (network.isLinkBundleEnabled(link)) {
                        if (firstEnabled) {
                            this.offsets.put(link, 0f);
                            firstEnabled = false;
                        } else {
                            totalOffset += network.getFloatStyle(link, gapStyle);
                            this.offsets.put(link, totalOffset);
                        }
                    }
                }

                // center the offsets around the straight line between the two nodes
                if (!looped) {
                    // Each non-looped offset becomes half the total minus the stored offset: with
                    // a total of 20, the offsets 0, 10, 20 become 10, 0, -10. Looped offsets keep
                    // growing from 0. A put on an existing key is not a structural change, so the
                    // key set can be iterated at the same time.
                    totalOffset = totalOffset / 2;
                    Set<Link> keys = this.offsets.keySet();
                    for (Link link : keys) {
                        float offset = this.offsets.get(link);
                        this.offsets.put(link, totalOffset - offset);
                    }
                }
                this.dirty = false;
            }
        }
        Link link = linkUI.getData();
        // Disabled links, and any link while the bundle has fewer than two members, are drawn with
        // no offset.
        if (!this.offsets.containsKey(link)) {
            return 0;
        }
        float offset = this.offsets.get(link);
        // For a non-looped member whose source is this bundle's fromNode the sign is flipped, so
        // links running in the two directions get opposite signs for the same stored offset.
        if (!link.isLooped() && this.links.contains(link)) {
            if (Utils.equals(this.fromNode, link.getFromAgent())) {
                return -offset;
            }
        }
        return offset;
    }

    //--------------------------------------------------------------------------//
    //                                 ILinkBundle methods                      //
    //--------------------------------------------------------------------------//
    @Override
    public List<Link> getLinks() {
        return this.links;
    }

    @Override
    public int countLinks(Network network) {
        int count = 0;
        for (Link l : this.links) {
            if (network.isLinkBundleEnabled(l)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean hasLinks() {
        // Reports the expanded flag, not whether there are members.
        return this.expanded;
    }

    @Override
    public boolean addLink(Link link, Network network) {
        // Only the first call reads the style, from the link it is given; later calls ignore the
        // link and just report the current flag.
        if (this.expandedStylePending) {
            this.setExpanded(network.getBooleanStyle(link, Styles.LINK_BUNDLE_EXPANDED));
            this.expandedStylePending = false;
        }
        return this.expanded;
    }

    private boolean setExpanded(boolean expanded) {
        // If the value is unchanged, the members' styles are left alone and false is returned.
        if (Utils.equals(this.expanded, expanded)) {
            return false;
        }
        this.expanded = expanded;
        for (Link link : this.links) {
            link.setStyle(Styles.LINK_BUNDLE_EXPANDED, this.expanded);
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Toggles the expanded flag and writes it to all members, returning whether setExpanded
        // reported a change.
        return this.setExpanded(!this.expanded);
    }

    @Override
    public boolean removeLink(Link link) {
        // Only compares the link with firstLink as last set by updateLayout; membership is not
        // changed.
        return Utils.equals(link, this.firstLink);
    }

    @Override
    public void updateLayout(Network network) {
        // Gated by clearLinks; the flag is cleared before the scan, so a later membership change
        // schedules another scan.
        if (!this.needsUpdate) {
            return;
        }
        this.needsUpdate = false;
        // The scan stops at the second enabled member; if no member is enabled, firstLink stays
        // null and multiple stays false.
        if (this.links.size() >= 2) {
            this.multiple = false;
            this.firstLink = null;
            int linkCount = 0;
            for (Link link : this.links) {
                if (network.isLinkBundleEnabled(link)) {
                    linkCount++;
                    if (linkCount == 1) {
                        this.firstLink = link;
                    }
                    if (linkCount > 1) {
                        this.multiple = true;
                        break;
                    }
                }
            }
        } else {
            // A single member becomes firstLink even when bundling is disabled for it.
            this.multiple = false;
            this.firstLink = this.links.isEmpty() ? null : this.links.get(0);
        }
        // Each member receives a property-change event with this bundle as the new value, even
        // when nothing in the scan changed.
        for (Link link : this.links) {
            link.onEvent(new ElementPropertyChangeEvent(link, Consts.PROPERTYNAME_LINK_BUNDLE, null, this));
        }
    }

    @Override
    public void clearLinks() {
        if (this.needsUpdate) {
            return;
        }
        this.needsUpdate = true;
    }

}
