/*
 * Counts a run of steps on Timer ticks and hands each step index to onStep, which subclasses
 * override; the run ends when onStep returns false or the last step has been passed.
 */
package calralia.core.layout;

import calralia.Timer;

public class StepTimer {
	private long durationMillis = 700; // 动画持续时间（毫秒）
	private int stepCount;
	private boolean startAtZero = true;
	private Timer timer = new Timer() {
		private int step;

		@Override
		public final boolean onTime() {
			if (step > stepCount) return false;
			if (!onStep(step, stepCount)) return false;
			// With stepCount 3, starting at zero calls steps 0,1,2,3 and starting at one calls
			// 1,2,3.
			return ++step <= stepCount;
		}

		@Override
		public final void start() {
			step = startAtZero ? 0 : 1;
			super.start();
		}
	};

	public StepTimer() {
		updateSteps();
	}

	public final void disableStartAtZero() {
		startAtZero = false;
	}

	public final void start() {
		timer.start();
	}

	public final void stop() {
		if (!timer.isRunning()) return;
		timer.stop();
	}

	/**
	 * 设置步数
	 *
	 * @param steps
	 */
	public final void setSteps(int steps) {
		stepCount = Math.max(1, steps);
	}

	// return true: proceed to calling onTime() again later on
	// return false: stop directly
	protected boolean onStep(int step, int stepCount) {
		return true;
	}

	public final int getInterval() {
		return timer.getInterval();
	}

	public final void resetInterval() {
		timer.setInterval(20);
		updateSteps();
	}

	private void updateSteps() {
		int interval = timer.getInterval();
		if (interval <= 0) interval = 1;
		// After resetInterval's 20 ms, 700 / 20 gives 35 steps; an interval of zero or less is
		// treated as 1.
		stepCount = Math.max(1, (int) (durationMillis / interval));
	}
}
