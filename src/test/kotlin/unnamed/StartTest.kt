/*
 * Checks that the manifest's GameApplication is running and that, once an Activity is set up,
 * AdapterContext's ad log reports it as the current activity and ActivityTracker sees the app in
 * the foreground. Taking the activity through pause, stop and destroy then clears the current
 * activity to null.
 */
package unnamed

import android.app.Activity
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Application named in the manifest sets the SDK layer going. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun applicationStartTracksTheCurrentActivity() {
        assertTrue(RuntimeEnvironment.getApplication() is GameApplication)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val log = AdapterContext.getInstance(activity).getAdLog()
        assertSame(activity, log.currentActivity())
        assertTrue(ActivityTracker.getInstance().isForeground())

        controller.pause().stop().destroy()
        assertNull(log.currentActivity())
    }
}
