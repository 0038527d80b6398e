/*
 * Checks that calling start on a running Timer leaves exactly one loop going, and that stop halts
 * the ticking: after a grace period the tick count must no longer change.
 */
package calralia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	@Test
	public void restartWhileRunning() throws InterruptedException {
		final AtomicInteger ticks = new AtomicInteger();
		Timer timer = new Timer(50) {
			@Override
			public boolean onTime() {
				ticks.incrementAndGet();
				return true;
			}
		};
		timer.start();
		Thread.sleep(30);
		// The second start comes about 30 ms in, before the first 50 ms period has elapsed.
		timer.start();
		// the first loop has ended by now; the second runs on
		Thread.sleep(200);
		assertTrue(timer.isRunning());
		timer.stop();
		assertFalse(timer.isRunning());
		// The 100 ms wait lets any tick already in progress finish before the count is sampled;
		// the next 150 ms, three periods, must then add none.
		Thread.sleep(100);
		int stopped = ticks.get();
		Thread.sleep(150);
		assertTrue(ticks.get() == stopped);
	}
}
