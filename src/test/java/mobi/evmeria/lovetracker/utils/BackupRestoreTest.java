/*
 * Checks a full backup and restore through BackupUtils and RestoreUtils on the current user's
 * records and password. It also checks that restoring from a file that fails leaves the existing
 * records and user unchanged. Each restore runs from a bare activity, and the test waits for its
 * toast.
 */
package mobi.evmeria.lovetracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.obj.BackupFile;
import mobi.evmeria.lovetracker.obj.Love;

public class BackupRestoreTest extends AppTest {

	private void record(int seconds, String note) {
		Love love = new Love();
		love.setUid(user().getId());
		love.setSeconds(seconds);
		love.setNote(note);
		DBUtils.getInstance().insertLove(app, love);
	}

	private ArrayList<Love> records() {
		return DBUtils.getInstance().getAllRecordByUid(app, user().getId());
	}

	/**
	 * Toasts are reset before restoring, so the wait ends on this restore's toast and not on an
	 * older one.
	 */
	private void restore(File file) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowToast.reset();
		new RestoreUtils(activity).restoreByFile(file, false);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void restoreBringsBackWhatWasBackedUp() throws Exception {
		user().setPassword("1234");
		save(user());
		// 205 records, each with a distinct note, so the restored set can be compared by note.
		for (int i = 0; i < 205; i++) {
			record(i, "n" + i);
		}
		File file = new File(BackupUtils.getInstance().backup(app, false));
		BackupFile listed = new BackupFilesUtils(app).getBackupFiles(false).get(0);
		assertEquals(file.getAbsolutePath(), listed.getFilePath());
		assertTrue(listed.getBackupTime() > 0);

		// Changes made after the backup are a cleared password and an extra record. The restore
		// must undo both: the password returns to 1234 and the note later is gone.
		user().setPassword("");
		save(user());
		record(999, "later");
		restore(file);

		assertEquals("Restore successful", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", user().getPassword());
		HashSet<String> notes = new HashSet<String>();
		for (Love love : records()) {
			notes.add(love.getNote());
		}
		// Notes are collected into a set, so the check is that all 205 distinct notes came back,
		// whatever their order or ids.
		assertEquals(205, notes.size());
		assertTrue(notes.contains("n0") && notes.contains("n204") && !notes.contains("later"));
	}

	@Test
	public void failedRestoreLeavesTheOldData() throws Exception {
		record(60, "kept");
		File broken = new File(FileUtils.getBackupFileDir(app), "broken.love");
		// The file holds two encoded objects: a header whose love_data_nums is 1, and a user list,
		// with nothing after them. Restoring from it ends with the failure toast.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(broken));
		out.writeObject(FileUtils.encode("{\"backup_version\":3,\"backup_time\":5,\"love_data_nums\":1}"));
		out.writeObject(FileUtils.encode("[{\"_id\":1,\"name\":\"x\",\"current_user\":1,\"setting\":\"\"}]"));
		out.close();
		restore(broken);

		assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, records().size());
		assertEquals("kept", records().get(0).getNote());
		// The current user keeps the name Me rather than x from the file, so the failed restore
		// changed neither records nor users.
		assertEquals("Me", DBUtils.getInstance().getCurrentUser(app).getName());
	}

	@Test
	public void encodeIsItsOwnInverse() {
		String text = "{\"note\":\"日记 ✓\"}";
		// The text mixes JSON punctuation with non-ASCII characters. Encoding must change it, and
		// a second encoding must return it exactly.
		assertTrue(!FileUtils.encode(text).equals(text));
		assertEquals(text, FileUtils.encode(FileUtils.encode(text)));
	}
}
