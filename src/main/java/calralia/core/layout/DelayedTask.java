/*
 * Runs a task once on its own new thread after sleeping delay milliseconds; cancel() sets a flag
 * and interrupts the sleep so the task is skipped.
 */
package calralia.core.layout;

public final class DelayedTask implements Runnable {
	private Runnable task;
	private long delay;
	private Thread thread;
	private boolean cancelled = false;

	public final void cancel() {
		cancelled = true;
		thread.interrupt();
	}

	public DelayedTask(Runnable task, long delay) {
		this.task = task;
		this.delay = delay;
		this.thread = new Thread(this);
		thread.start();
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException ex) {
		}
		if (cancelled) return;
		task.run();
	}
}
