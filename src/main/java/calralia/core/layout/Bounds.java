package calralia.core.layout;

/**
 * Size of one layer and the room reserved on each side of it.
 */
final class Bounds {
    double width;
    double height;
    double leftInset;
    double topInset;
    double rightInset;
    double bottomInset;

    final double innerWidth() {
        return this.width - this.leftInset - this.rightInset;
    }

    final double innerHeight() {
        return this.height + this.topInset + this.bottomInset + 0.0;
    }
}
