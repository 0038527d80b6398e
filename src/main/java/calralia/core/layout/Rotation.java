/*
 * Wraps one Matrix that setAngle overwrites with a pure rotation given in degrees and reset
 * returns to identity.
 */
package calralia.core.layout;

import android.graphics.Matrix;

/**
 * A turn about the origin, used to rotate a finished tree layout.
 */
final class Rotation {
    final Matrix transform = new Matrix();

    final void reset() {
        transform.reset();
    }

    /**
     * Clockwise on screen for a positive angle, since y runs downwards.
     */
    final void setAngle(double degrees) {
        transform.setRotate((float) degrees);
    }
}
