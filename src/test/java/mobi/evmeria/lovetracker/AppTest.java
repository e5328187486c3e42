package mobi.evmeria.lovetracker;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.midedor.baselib.utils.MoreAppUtils;
import com.midedor.baselib.utils.ProgressDialogUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import mobi.evmeria.lovetracker.obj.Period;
import mobi.evmeria.lovetracker.obj.User;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.FileUtils;
import mobi.evmeria.lovetracker.utils.Utils;

/**
 * Base of the app's tests: a fresh database and user for each test, and the few steps a user
 * takes that Robolectric leaves to the test (waiting for a worker thread, tapping a dialog).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;
	protected HttpServer standIn;
	protected File mails;

	@Before
	public void freshState() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// These helpers cache across tests in one JVM: the current user (an id of 0 reads it again
		// from this test's database), the progress dialog and the more-apps list.
		Utils.getUser(app).setId(0);
		ProgressDialogUtil.destroy(app);
		Field list = MoreAppUtils.class.getDeclaredField("list");
		list.setAccessible(true);
		((ArrayList<?>) list.get(null)).clear();
	}

	@After
	public void stopStandIn() {
		if (standIn != null) {
			standIn.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Starts the stand-in server on a free port and points the app's requests at it. */
	protected void startStandIn() throws Exception {
		mails = Files.createTempDirectory("mails").toFile();
		standIn = server.StandInServer.start(0, mails);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.getAddress().getPort()));
	}

	protected User user() {
		return Utils.getUser(app);
	}

	protected void save(User user) {
		DBUtils.getInstance().updateUserSettting(app, user);
	}

	protected void addPeriod(long startDate) {
		Period period = new Period();
		period.setStartDate(startDate);
		user().getPeriodArray().add(period);
		save(user());
	}

	/** Presses the back key on the activity. */
	protected void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Empties the backup folder. */
	protected void clearBackups() {
		for (File file : new File(FileUtils.getBackupFileDir(app)).listFiles()) {
			file.delete();
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	protected AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String message(Dialog dialog) {
		return String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getMessage());
	}

	/** Taps a dialog button: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
	protected void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Picks item which of a dialog's list. */
	protected void pick(AlertDialog dialog, int which) {
		Shadows.shadowOf(dialog).clickOnItem(which);
		idle();
	}

	/** Taps the row at position of a list. */
	protected void tapRow(ListView listView, int position) {
		Shadows.shadowOf(listView).populateItems();
		listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
		idle();
	}
}
