package calralia.core.layout;

/**
 * One layer's band: width holds its top y and height its bottom y. The left and right insets are
 * room reserved above it and the top and bottom insets room below it, so innerWidth and
 * innerHeight are the outer edges of that room.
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
