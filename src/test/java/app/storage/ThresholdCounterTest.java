/*
 * Tests ThresholdCounter, and checks that the app's string resources load under Robolectric.
 */
package app.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.alravia.notewidgetold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThresholdCounterTest {

    @Test
    public void reachedOnTheThresholdCallAndStaysReached() {
        ThresholdCounter counter = new ThresholdCounter(2);
        // With a threshold of 2, the first isReached() call is false and the second is true.
        // isLimitReached() then stays true until reset().
        assertFalse(counter.isReached());
        assertTrue(counter.isReached());
        assertTrue(counter.isLimitReached());
        counter.reset();
        assertFalse(counter.isLimitReached());
    }

    @Test
    public void appResourcesAreLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(context.getString(R.string.app_name).isEmpty());
    }
}
