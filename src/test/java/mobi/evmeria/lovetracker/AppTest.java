package mobi.evmeria.lovetracker;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.midedor.baselib.utils.MoreAppUtils;
import com.midedor.baselib.utils.ProgressDialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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
	protected StandInServer standIn;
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
			standIn.stop();
			for (String scheme : new String[] { "http", "https" }) {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			}
		}
	}

	/**
	 * Starts the stand-in server on a free port, points the app's requests at it and trusts its
	 * certificate.
	 */
	protected void startStandIn() throws Exception {
		mails = Files.createTempDirectory("mails").toFile();
		standIn = StandInServer.start(0, mails);
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(standIn.getPort()));
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(StandInServer.keyStore());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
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

	/** Holds a finger on the row at position of a list until it counts as a long press, then lifts it. */
	protected void holdRow(ListView listView, int position) {
		Shadows.shadowOf(listView).populateItems();
		View row = listView.getChildAt(position);
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		listView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps the row at position of a list. */
	protected void tapRow(ListView listView, int position) {
		Shadows.shadowOf(listView).populateItems();
		listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
		idle();
	}
}
