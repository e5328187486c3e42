/*
 * Drives BackupAndRestoreActivity and BackupFilesActivity through their list rows, dialogs and
 * popup menus. On the main list, row 0 starts a backup, where dialog choice 0 writes to the backup
 * folder and choice 1 sends the file by email. Row 1 opens the list of backup files or, when there
 * are none, shows a toast. Records are inserted into and counted from the database for the current
 * user, so a restore is checked by count.
 */
package mobi.evmeria.lovetracker.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.SafeActivity;
import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.utils.BackupUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.FileUtils;

public class BackupAndRestoreTest extends AppTest {

	private BackupAndRestoreActivity open() {
		return Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
	}

	private void record(int seconds) {
		Love love = new Love();
		love.setUid(user().getId());
		love.setSeconds(seconds);
		DBUtils.getInstance().insertLove(app, love);
	}

	private int records() {
		return DBUtils.getInstance().getAllRecordByUid(app, user().getId()).size();
	}

	/**
	 * Taps the backup row and picks the destination. It then waits for either a toast or a started
	 * activity, since the two destinations end in different ways.
	 */
	private void backup(BackupAndRestoreActivity activity, int to) throws Exception {
		tapRow((ListView) activity.findViewById(R.id.listview), 0);
		pick(latestDialog(), to);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || Shadows.shadowOf(activity).peekNextStartedActivity() != null);
	}

	@Test
	public void backupToSdCardAndToEmail() throws Exception {
		clearBackups();
		record(60);
		BackupAndRestoreActivity activity = open();
		backup(activity, 0);
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast's second line is the written file's path. The file is then checked to be a
		// manual .love file, not an .auto.love one.
		assertTrue(toast.startsWith("Backup successful\n" + FileUtils.getBackupFileDir(app)));
		File file = new File(toast.split("\n")[1]);
		assertTrue(file.getName().endsWith(".love") && !file.getName().endsWith(".auto.love"));
		assertTrue(file.length() > 0);

		// Resetting toasts makes the wait in backup end on the email intent rather than on the
		// toast left by the first backup.
		ShadowToast.reset();
		backup(activity, 1);
		Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The attachment is an existing file in the backup folder, so sending by email writes the
		// backup first.
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(attached.getPath()).exists());
		assertEquals(FileUtils.getBackupFileDir(app), new File(attached.getPath()).getParent());
	}

	@Test
	public void restoreWithoutBackupShowsToast() {
		clearBackups();
		BackupAndRestoreActivity activity = open();
		tapRow((ListView) activity.findViewById(R.id.listview), 1);
		assertEquals("No backup found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupFilesAreListedNewestFirstRestoredAndDeleted() throws Exception {
		clearBackups();
		record(60);
		// Two manual backups are taken, after one record and after two, separated by a sleep so
		// their times differ. The third record exists only in the database, so restoring the newer
		// backup must leave two records.
		String older = BackupUtils.getInstance().backup(app, false);
		record(120);
		Thread.sleep(5);
		String newer = BackupUtils.getInstance().backup(app, false);
		record(180);

		BackupAndRestoreActivity start = open();
		tapRow((ListView) start.findViewById(R.id.listview), 1);
		Intent intent = Shadows.shadowOf(start).getNextStartedActivity();
		assertEquals(BackupFilesActivity.class.getName(), intent.getComponent().getClassName());

		BackupFilesActivity files = Robolectric.buildActivity(BackupFilesActivity.class, intent).setup().get();
		assertEquals(FileUtils.getBackupFileDir(app), ((TextView) files.findViewById(R.id.position)).getText().toString());
		ListView list = (ListView) files.findViewById(R.id.listview);
		// Only the two manual backups are listed, newest first.
		assertEquals(2, list.getAdapter().getCount());
		Shadows.shadowOf(list).populateItems();
		assertEquals(new File(newer).getName(), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

		// Row 1 is the older file. Deleting it through the popup and confirming removes it from
		// disk and from the adapter.
		tapRow(list, 1);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's click listener is called directly with the menu item, as a tap on that item
		// would call it.
		Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_delete));
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(older).exists());
		assertEquals(1, list.getAdapter().getCount());

		tapRow(list, 0);
		popup = ShadowPopupMenu.getLatestPopupMenu();
		Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_restore));
		// After confirming, the test waits for the activity to finish, so the restore is complete
		// before records are counted and the SafeActivity intent is read.
		tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> files.isFinishing());
		assertEquals(2, records());
		assertEquals(SafeActivity.class.getName(), Shadows.shadowOf(files).getNextStartedActivity().getComponent().getClassName());
	}
}
