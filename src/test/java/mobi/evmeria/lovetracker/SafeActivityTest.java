package mobi.evmeria.lovetracker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import mobi.evmeria.lovetracker.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SafeActivityTest {

	@Before
	public void freshUser() {
		// The current user is cached across tests; an id of 0 reads it again from this test's
		// database.
		Utils.getUser(RuntimeEnvironment.getApplication()).setId(0);
	}

	@Test
	public void startWithoutPasswordOpensMain() {
		SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
		Intent next = Shadows.shadowOf(safe).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, safe.isFinishing());
	}
}
