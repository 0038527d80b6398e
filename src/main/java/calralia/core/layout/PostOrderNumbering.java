package calralia.core.layout;

final class PostOrderNumbering {
    int counter;

    final void visit(DualChainGraph v, int num, int[] result) {
        // -2 marks a node whose visit is in progress
        result[num] = -2;
        Edge e = v.leftHead();
        while (e != null) {
            DualChainGraph next = e.getTarget();
            int nextNum = next.getIndex();
            // Only unvisited nodes recurse. Nodes at -2 are skipped, so cycles terminate.
            switch (result[nextNum]) {
                case -1:
                    visit(next, nextNum, result);
                    break;
                default:
            }
            e = e.nextInSourceChain();
        }
        result[num] = counter++;
    }

}
