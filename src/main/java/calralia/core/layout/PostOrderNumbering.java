/*
 * Numbers nodes in depth first post-order along outgoing edges; callers set every entry of numbers
 * to -1 first.
 */
package calralia.core.layout;

final class PostOrderNumbering {
    int counter;

    final void visit(DualChainGraph node, int index, int[] numbers) {
        // -2 marks a node whose visit is in progress
        numbers[index] = -2;
        Edge edge = node.leftHead();
        while (edge != null) {
            DualChainGraph next = edge.getTarget();
            int nextIndex = next.getIndex();
            // Only -1 recurses, so in-progress and numbered nodes are skipped.
            switch (numbers[nextIndex]) {
                case -1:
                    visit(next, nextIndex, numbers);
                    break;
                default:
            }
            edge = edge.nextInSourceChain();
        }
        // Set after all successors finish, so successors first reached from here get smaller
        // numbers.
        numbers[index] = counter++;
    }

}
