/*
 * Robolectric tests cover SafeActivity as an entry screen. Without a password it opens
 * MainActivity at once; with one it waits for the right entry. Its forgot-password flow mails the
 * stored password, checked as files in mails. A backup opened by file or content URI can be
 * restored before the screen starts again.
 */
package mobi.evmeria.lovetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.utils.BackupUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;

public class SafeActivityTest extends AppTest {

	private SafeActivity start(Intent intent) {
		return Robolectric.buildActivity(SafeActivity.class, intent).setup().get();
	}

	private void setPassword(String password, String email) {
		user().setPassword(password);
		user().setEmail(email);
		save(user());
		user().setId(0);
	}

	@Test
	public void startWithoutPasswordOpensMain() {
		// A null intent is a plain launch with no file to open.
		SafeActivity safe = start(null);
		Intent next = Shadows.shadowOf(safe).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(safe.isFinishing());
	}

	@Test
	public void passwordOpensMainOnlyWhenRight() {
		setPassword("1234", "me@example.com");
		SafeActivity safe = start(null);
		// With a password set, nothing starts until a login succeeds.
		assertNull(Shadows.shadowOf(safe).getNextStartedActivity());

		((EditText) safe.findViewById(R.id.password)).setText("4321");
		safe.findViewById(R.id.login).performClick();
		// A wrong password only shows a toast; the activity stays open for another try.
		assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(safe).getNextStartedActivity());
		assertFalse(safe.isFinishing());

		((EditText) safe.findViewById(R.id.password)).setText("1234");
		safe.findViewById(R.id.login).performClick();
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgotPasswordIsSentByTheService() throws Exception {
		startStandIn();
		setPassword("1234", "me@example.com");
		SafeActivity safe = start(null);
		safe.findViewById(R.id.forget_password).performClick();
		AlertDialog forgot = latestDialog();
		// The first dialog names the stored address, and a second confirmation follows before
		// sending.
		assertTrue(message(forgot).contains("me@example.com"));
		tap(forgot, AlertDialog.BUTTON_POSITIVE);
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// Sending runs under a progress dialog, so the test idles until another dialog replaces
		// it.
		idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

		assertEquals("Your password has been sent to me@example.com", message(latestDialog()));
		File[] sent = mails.listFiles();
		// Exactly one mail file is written, holding the recipient line and the password.
		assertEquals(1, sent.length);
		String mail = new String(Files.readAllBytes(sent[0].toPath()), "UTF-8");
		assertTrue(mail.contains("To: me@example.com"));
		assertTrue(mail.contains("Your password is: 1234"));
	}

	@Test
	public void forgotPasswordFailureShowsToast() throws Exception {
		startStandIn();
		// An address that cannot be delivered makes sending fail: a toast appears and no mail file
		// is written.
		setPassword("1234", "not-an-address");
		SafeActivity safe = start(null);
		safe.findViewById(R.id.forget_password).performClick();
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Retrieving the password failed, please try again later", ShadowToast.getTextOfLatestToast());
		assertEquals(0, mails.listFiles().length);
	}

	@Test
	public void openedBackupFileRestoresThenStartsAgain() throws Exception {
		Love kept = new Love();
		kept.setUid(user().getId());
		kept.setSeconds(600);
		DBUtils.getInstance().insertLove(app, kept);
		// The backup holds only the 600-second record. The deletion and two later inserts change
		// the database so the restore can be seen to replace them.
		String backup = BackupUtils.getInstance().backup(app, false);
		DBUtils.getInstance().deleteLoveById(app, DBUtils.getInstance().getAllRecordByUid(app, user().getId()).get(0).getId());
		Love later = new Love();
		later.setUid(user().getId());
		DBUtils.getInstance().insertLove(app, later);
		DBUtils.getInstance().insertLove(app, later);

		SafeActivity safe = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(backup))));
		// With a backup to open, nothing starts before the restore prompt is answered.
		assertNull(Shadows.shadowOf(safe).getNextStartedActivity());
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// A restore finishes the activity, so the test waits for that before checking its results.
		idleUntil(() -> safe.isFinishing());

		assertEquals("Restore successful", ShadowToast.getTextOfLatestToast());
		assertEquals(SafeActivity.class.getName(), Shadows.shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
		// Only the backed-up record remains; the two later ones are gone.
		assertEquals(1, DBUtils.getInstance().getAllRecordByUid(app, user().getId()).size());
		assertEquals(600, DBUtils.getInstance().getAllRecordByUid(app, user().getId()).get(0).getSeconds());
	}

	@Test
	public void openedContentUriRestoresToo() throws Exception {
		DBUtils.getInstance().insertLove(app, new Love());
		String backup = BackupUtils.getInstance().backup(app, false);
		DBUtils.getInstance().insertLove(app, new Love());
		Uri uri = Uri.parse("content://mail.attachments/backup.love");
		// Serves the content URI by registering a stream of the backup file with the shadow
		// resolver.
		Shadows.shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(backup));

		SafeActivity safe = start(new Intent(Intent.ACTION_VIEW, uri));
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> safe.isFinishing());
		// The count is taken for uid 0, the uid these records are queried under; one remains, as
		// in the backup.
		assertEquals(1, DBUtils.getInstance().getAllRecordByUid(app, 0).size());
	}

	@Test
	public void openedBackupFileCancelGoesOnToPasswordCheck() {
		// This URI is never read: cancelling the restore prompt goes on as a plain start, which
		// without a password opens MainActivity.
		SafeActivity safe = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/a.love")));
		tap(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
	}
}
