/*
 * Prepares the element stream for a layout run and lays out expanded groups first. collectElements
 * keeps non-looped links and any other element whose parent is not a group. When it meets an
 * expanded group with children, it calls collectGroupChildren. That method recursively lays out
 * nested expanded groups, then the group's own members, through the runner's applyLayout with zero
 * gaps. The filtered list is returned for the caller's top-level BoxGraph.
 */
package calralia.core.layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import calralia.Generator;
import calralia.Size;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.HashList;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

final class LayoutBuilder {

   private ElementCursor algorithm;
   private Network network = null;
   private Iterator<Element> elements = null;
   private Generator<Node, Size> generator = null;
   private Map<Group, Boolean> expandedGroups = new HashMap<>();
   private LayoutRunner runner;

   public LayoutBuilder(LayoutRunner runner, Network network, Iterator<Element> elements, ElementCursor algorithm, Generator<Node, Size> generator) {
      this.runner = runner;
      this.algorithm = algorithm;
      this.network = network;
      this.elements = elements;
      this.generator = generator;
   }

   public final Iterator<Element> collectElements() {
      List list = new LinkedList();

      while(true) {
         Element element;
         while(true) {
            if(!this.elements.hasNext()) {
               return list.iterator();
            }

            if((element = this.elements.next()) instanceof Link) {
               if(!((Link)element).isLooped()) {
                  list.add(element);
               }
            } else if(!(element.getParent() instanceof Group)) {
               list.add(element);
               // The group itself stays in the top-level list; the break only leaves the inner
               // loop long enough to lay out its contents, after which the outer loop resumes
               // reading elements.
               if(element instanceof Group && ((Group)element).isExpanded() && ((Group)element).hasChildren()) {
                  break;
               }
            }
         }

         this.collectGroupChildren((Group)element);
      }
   }

   private void collectGroupChildren(Group group) {
      if(!this.expandedGroups.containsKey(group)) {
         HashList members = new HashList();
         Iterator iterator = group.getChildren().iterator();

         while(true) {
            Data data;
            Element element;
            while(iterator.hasNext()) {
               if((data = (Data)iterator.next()) instanceof Element) {
                  element = (Element)data;
                  // Recursion comes first, so an inner group is laid out before the group that
                  // contains it.
                  if(element instanceof Group && ((Group) element).isExpanded()) {
                     this.collectGroupChildren((Group)element);
                  }

                  if(!(element instanceof Link)) {
                     members.add(element);
                  }

                  // Every link of each child node is added, including links leading out of the
                  // group; BoxGraph later drops those whose other end has no box in this group.
                  if(element instanceof Node) {
                     HashList links;
                     if((links = ((Node) element).getLinks()) != null) {
                        Iterator linkIterator = links.iterator();

                        while(linkIterator.hasNext()) {
                           data = (Data)linkIterator.next();
                           members.add(data);
                        }
                     }
                  }
               }
            }

            // Every group gets the runner's single direction, since getDirectionFor ignores its
            // argument.
            int direction = this.runner.getDirectionFor(group);
            BoxGraph boxGraph = new BoxGraph(this.network, members.iterator(), this.generator, direction);

            try {
               this.runner.applyLayout(this.algorithm, boxGraph, direction, 0, 0);
            } catch (Exception exception) {
               return;
            }
            break;
         }
      }
   }

}
