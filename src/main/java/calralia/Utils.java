/*
 * Gathers static helpers shared across the program: a platform context held in a static field for
 * dp conversion, one shared random source, null-safe equality, argument checks, error printing,
 * and a reverse depth-first walk over element trees.
 */
package calralia;

import java.util.List;
import java.util.Random;

import android.content.Context;

import calralia.model.Data;
import calralia.model.Element;

public class Utils {

	/**
	 * Anchor class for resources named "/...", loaded with Class.getResource.
	 */
	public static Class<?> resourceLoader = Utils.class;

	private static Context context;
	private static final Random random = new Random();

	/**
	 * Set by the view before anything converts dp or reads resources.
	 */
	public static void setContext(Context context) {
		Utils.context = context;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Null-safe: two nulls are equal.
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static float dpToPixels(float dp) {
		// Scales by the screen density, e.g. 8 dp at density 2 gives 16 pixels.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float pixelsToDp(float pixels) {
		return pixels / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A random int in [0, n).
	 */
	public static int randomInt(int n) {
		// Random.nextInt throws IllegalArgumentException when n is 0 or less.
		return random.nextInt(n);
	}

	public static int toInt(double value) {
		// Math.round takes halves upward, so 2.5 gives 3 and -2.5 gives -2; its long result is cut
		// to int.
		return (int) Math.round(value);
	}

	public static void checkArgument(Object value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " is null");
		}
	}

	public static void handleError(Throwable e, String message) {
		System.err.println(message);
		if (e != null) {
			e.printStackTrace();
		}
	}

	/**
	 * The exact reverse of a depth-first walk: last to first, each element's descendants before
	 * the element itself. Stops when the action returns false.
	 */
	public static boolean forEachByDepthFirstReverse(List<Element> datas, Action<Data> action) {
		for (int i = datas.size() - 1; i >= 0; i--) {
			Data data = datas.get(i);
			// Children are visited before their parent, and a false from any depth ends every
			// level above; e.g. roots [A, B], where A has the child A1, are visited as B, A1, A.
			if (!forEachByDepthFirstReverse(data.getChildren(), action) || !action.action(data)) {
				return false;
			}
		}
		return true;
	}

}
