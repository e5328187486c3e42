/*
 * Builds the list of backup files from the backup directory that FileUtils names. getBackupFiles
 * filters the file names and, through readBackupInfo, reads only the first serialized object of
 * each file to get its version and time. It then drops entries lacking a nonzero size, time and
 * version, and sorts the rest newest first. The header it reads is the one
 * BackupUtils.backupSetting writes.
 */
package mobi.evmeria.lovetracker.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.evmeria.lovetracker.obj.BackupFile;

import org.json.JSONObject;

public class BackupFilesUtils {

	private Context context;

	public BackupFilesUtils(Context context) {
		this.context = context;
	}

	public ArrayList<BackupFile> getBackupFiles(final boolean onlyAutoFile) {
		ArrayList<BackupFile> list = new ArrayList<BackupFile>();
		File file_dir = new File(FileUtils.getBackupFileDir(context));
		String[] nameList = file_dir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				// Since ".auto.love" also ends with ".love", passing false lists automatic and
				// manual backups alike, while true lists only automatic ones.
				return filename.endsWith(onlyAutoFile ? ".auto.love"
						: ".love");
			}
		});
		// File.list returns null when the directory is missing or unreadable; that case and an
		// empty directory both give an empty list.
		if (nameList == null || nameList.length == 0)
			return list;
		for (int i = 0; i < nameList.length; i++) {
			BackupFile backupFile = new BackupFile();
			File file = new File(FileUtils.getBackupFileDir(context),
					nameList[i]);
			backupFile.setFileName(file.getName());
			backupFile.setFileSize(file.length());
			backupFile.setFilePath(file.getAbsolutePath());
			readBackupInfo(backupFile, file);
			// Files that are empty or whose header gives no backup time or version are left out.
			if (backupFile.getFileSize() == 0
					|| backupFile.getBackupTime() == 0
					|| backupFile.getBackupVersion() == 0)
				continue;
			list.add(backupFile);
		}
		Collections.sort(list, new Comparator<BackupFile>() {
			@Override
			public int compare(BackupFile file1, BackupFile file2) {
				// The arguments are swapped so larger timestamps come first, putting the newest
				// backup at index 0.
				return Long.valueOf(file2.getBackupTime()).compareTo(
						Long.valueOf(file1.getBackupTime()));
			}
		});
		return list;
	}

	/**
	 * Reads only the settings header and copies its version and time into backupFile; any failure
	 * is reported to analytics and leaves backupFile's version and time unset.
	 */
	private void readBackupInfo(BackupFile backupFile, File file) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Only java.lang.String, the type the header is written as, is resolved,
						// so any other serialized class in the file fails with
						// InvalidClassException instead of being loaded.
						if (!String.class.getName().equals(desc.getName()))
							throw new InvalidClassException(desc.getName(),
									"Unexpected class in backup file");
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces)
							throws IOException, ClassNotFoundException {
						throw new InvalidClassException(
								"Unexpected proxy class in backup file");
					}
				};

				// FileUtils.encode is applied here to the text read back, as BackupUtils applies
				// it when writing, and the result must parse as a JSON object.
				String setting = FileUtils.encode(ois.readObject().toString());
				JSONObject jsonObj = new JSONObject(setting);
				// A missing key gives 0, which getBackupFiles treats as an invalid backup.
				int backupVersion = jsonObj.optInt(BackupUtils.BACKUP_VERSION, 0);
				long backTime = jsonObj.optLong(BackupUtils.BACKUP_TIME, 0);

				backupFile.setBackupVersion(backupVersion);
				backupFile.setBackupTime(backTime);
			} finally {
				if (ois != null)
					ois.close();
				if (fis != null)
					fis.close();
			}
		} catch (Exception e) {
			GAUtils.sendExcetion(context,
					"BackupFilesUtils/readBackupInfo/exception", e, true);
			e.printStackTrace();
		} catch (Error e) {
			GAUtils.sendExcetion(context,
					"BackupFilesUtils/readBackupInfo/error", e, true);
			e.printStackTrace();
		}
	}

}
