/*
 * Runs AutoBackupService under Robolectric for both cases. With a stored record, the service
 * writes one more automatic backup and removes the oldest. With no records, it stops itself and
 * writes no file. Each test first empties the backups through the inherited clearBackups.
 */
package mobi.evmeria.lovetracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;

import mobi.evmeria.lovetracker.AppTest;
import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.utils.BackupFilesUtils;
import mobi.evmeria.lovetracker.utils.BackupUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;

public class AutoBackupServiceTest extends AppTest {

	@Test
	public void withRecordsWritesAnAutoBackupAndDropsTheOldest() throws Exception {
		clearBackups();
		DBUtils.getInstance().insertLove(app, new Love());
		String oldest = BackupUtils.getInstance().backup(app, true);
		for (int i = 0; i < 3; i++) {
			// The short sleep gives each backup a later time than the one before, so the first
			// file stays the oldest.
			Thread.sleep(5);
			BackupUtils.getInstance().backup(app, true);
		}
		AutoBackupService service = Robolectric.setupService(AutoBackupService.class);
		// The test waits until the service has stopped itself, because the file checks depend on
		// its work being finished.
		idleUntil(() -> Shadows.shadowOf(service).isStoppedBySelf());
		assertFalse(new File(oldest).exists());
		// Four automatic backups existed and one more was written. Removing the oldest leaves 4 +
		// 1 − 1 = 4.
		assertEquals(4, new BackupFilesUtils(app).getBackupFiles(true).size());
	}

	@Test
	public void withoutRecordsStopsAtOnce() {
		clearBackups();
		AutoBackupService service = Robolectric.setupService(AutoBackupService.class);
		// The stop is checked right after setup with no waiting.
		assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
		assertEquals(0, new BackupFilesUtils(app).getBackupFiles(false).size());
	}
}
