/*
 * Drives PanZoomAnimator on a live network and polls until the network reports the target zoom and
 * translation, so the animation has to land exactly on its end values.
 */
package calralia.core.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calralia.network.Network;

@RunWith(RobolectricTestRunner.class)
public class PanZoomAnimatorTest {

	Network network;

	/**
	 * Runs what the animation posts until the network shows the zoom and translation.
	 */
	void await(float zoom, float tx, float ty) throws InterruptedException {
		// Polls every 20 ms for up to 5 s, idling the main looper so the frames the animation
		// posted get to run; the asserts that follow use a tolerance of 0.
		long deadline = System.currentTimeMillis() + 5000;
		while ((network.getZoom() != zoom || network.getTranslateX() != tx || network.getTranslateY() != ty) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(zoom, network.getZoom(), 0f);
		assertEquals(tx, network.getTranslateX(), 0f);
		assertEquals(ty, network.getTranslateY(), 0f);
	}

	@Test
	public void panAndZoom() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		network = new Network(activity);
		activity.setContentView(network, new ViewGroup.LayoutParams(400, 400));
		PanZoomAnimator animator = new PanZoomAnimator(network);
		// Panning leaves the zoom at 1 and moves the translation to (-100, -50).
		animator.panTo(-100, -50);
		await(1, -100, -50);
		// The expected state after this call is translation (30, 40) at zoom 2.
		animator.zoomTo(30, 40, 2);
		await(2, 30, 40);
	}
}
