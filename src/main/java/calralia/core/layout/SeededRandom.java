/*
 * A Random whose bounded nextInt redraws values from the top partial range so that every result
 * below bound is equally likely. nextDoubleInRange scales nextDouble, which lies in [0, 1), into
 * the span from min to max.
 */
package calralia.core.layout;

import java.util.Random;

public final class SeededRandom extends Random {

    public SeededRandom() {
    }

    // The argument only selects this constructor, which uses a fixed seed.
    public SeededRandom(byte selector) {
        super(879L);
    }

    @Override
    public final int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException();
        }

        int bits;
        int value;
        do {
            bits = next(31);
            value = bits % bound;
        }
        while (bits - value + (bound - 1) < 0);

        return value;
    }

    public final double nextDoubleInRange(double min, double max) {
        return nextDouble() * (max - min) + min;
    }
}
