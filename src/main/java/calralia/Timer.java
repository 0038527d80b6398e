/*
 * Runs the subclass's onTime on a new background thread, first after startDelay milliseconds and
 * then every getInterval milliseconds, until onTime returns false or stop is called; afterwards
 * onStop clears the loop and the thread.
 */
package calralia;

public abstract class Timer {

	private int interval;
	private int startDelay;

	private Thread thread;
	private TimerLoop loop;

	public Timer() {
		this(Defaults.TIMER_INTERVAL);
	}

	public Timer(int interval) {
		this.interval = interval;
	}

	public Timer(int startDelay, int interval) {
		this.startDelay = startDelay;
		this.interval = interval;
	}

	/**
	 * Calling stop first means only the newest loop keeps running set, though an older thread may
	 * still finish its current onTime.
	 */
	public void start() {
		stop();
		loop = new TimerLoop();
		thread = new Thread(loop);
		thread.start();
	}

	public void start(int startDelay) {
		stop();
		this.startDelay = startDelay;
		loop = new TimerLoop();
		thread = new Thread(loop);
		thread.start();
	}

	public void stop() {
		if (isRunning()) {
			loop.running = false;
			thread.interrupt();
			loop = null;
		}
	}

	public boolean isRunning() {
		if (loop != null && loop.running == true) {
			return true;
		}
		return false;
	}

	public void onStop() {
		loop = null;
		thread = null;
	}

	public abstract boolean onTime();

	final class TimerLoop implements Runnable {
		private Timer timer;
		boolean running;

		private TimerLoop() {
			timer = Timer.this;
			running = true;
		}

		@Override
		public final void run() {
			if (running && timer.startDelay > 0) {
				try {
					Thread.sleep(timer.startDelay);
				} catch (InterruptedException e) {
				}
			}
			// An interrupt from stop only cuts a sleep short; the loop then sees running false and
			// ends. The interval is reread on each pass, so setInterval applies at the next sleep.
			while (running && timer.onTime()) {
				try {
					Thread.sleep(timer.getInterval());
				} catch (InterruptedException e) {
				}
			}
			running = false;
			// A loop that start() has already replaced leaves the new loop and thread alone.
			if (timer.loop == this || timer.loop == null) {
				timer.onStop();
			}
		}
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return Math.max(this.interval, Defaults.TIMER_INTERVAL_MIN);
	}

}
