/*
 * Splits each step into computeValue then applyValue; a null value ends the run, otherwise
 * applyValue's result decides continuation.
 */
package calralia.core.layout;

public abstract class ValueAnimator<T> extends StepTimer {
	// 计算值
	abstract T computeValue(int step, int stepCount);

	// 应用值
	abstract boolean applyValue(T value);

	@Override
	protected boolean onStep(int step, int stepCount) {
		T value = computeValue(step, stepCount);
		if (value == null) return false;
		return applyValue(value);
	}
}
