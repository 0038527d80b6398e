package calralia.core.layout;

/**
 * One layer's band from top to bottom. Above it is room for detour lanes and helper lanes, below
 * it room for detour lanes and link lanes, so roomTop and roomBottom are the outer edges of that
 * room.
 */
final class Bounds {
    double top;
    double bottom;
    double detourRoomAbove;
    double detourRoomBelow;
    double helperRoomAbove;
    double linkRoomBelow;

    final double roomTop() {
        return this.top - this.detourRoomAbove - this.helperRoomAbove;
    }

    final double roomBottom() {
        return this.bottom + this.detourRoomBelow + this.linkRoomBelow + 0.0;
    }
}
