package calralia;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        assertEquals(3, Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).getWidth());
    }
}
