/*
 * Gives a sort order for Rect values with the largest first.
 */
package calralia.core.layout;

import java.util.Comparator;

import calralia.Rect;

// Orders rectangles by descending height, then by descending width.
final class RectSizeComparator implements Comparator
{
    @Override
    public final int compare(final Object first, final Object second) {
        final Rect rect = (Rect)first;
        final Rect rect2 = (Rect)second;
        int diff;
        // Both sides are cast to int before subtracting, so heights 3.7 and 3.2 tie and the width
        // decides the order.
        if ((diff = (int)rect2.height - (int)rect.height) == 0) {
            diff = (int)rect2.width - (int)rect.width;
        }
        return diff;
    }
}
