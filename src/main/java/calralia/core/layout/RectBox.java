/*
 * A Box that adds nothing; copy builds a RectBox with the given box's position, size and
 * visibility.
 */
package calralia.core.layout;

public final class RectBox extends Box {
    @Override
    public final Box copy(Box box) {
        return new RectBox(box);
    }

    public RectBox() {
    }

    private RectBox(Box box) {
        super(box);
    }
}
