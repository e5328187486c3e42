/*
 * A short-lived service for automatic backup. On creation it stops at once if the database has no
 * records. Otherwise it runs the backup on a new thread and posts the returned file name to a
 * handler. The handler prunes the automatic backups and then stops the service.
 */
package mobi.evmeria.lovetracker.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

import mobi.evmeria.lovetracker.obj.BackupFile;
import mobi.evmeria.lovetracker.utils.BackupFilesUtils;
import mobi.evmeria.lovetracker.utils.BackupUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;

public class AutoBackupService extends Service {

    /**
     * Built without a Looper argument, this Handler is tied to the thread that creates the
     * service, so the pruning below runs there and not on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String fileName = (String) msg.obj;
                    if (null != fileName && !fileName.equals("")
                            && !fileName.equalsIgnoreCase("null")) {

                        // keep the number of auto backups small by removing the last one
                        BackupFilesUtils backupFilesUtils = new BackupFilesUtils(
                                AutoBackupService.this);
                        ArrayList<BackupFile> backupFiles = backupFilesUtils
                                .getBackupFiles(true);
                        // Only one file is deleted per run: with 5 automatic backups, the last
                        // entry returned by getBackupFiles(true) is deleted and 4 remain.
                        if (backupFiles.size() > 3) {
                            BackupFile backupFile = backupFiles.get(backupFiles
                                    .size() - 1);
                            File file = new File(backupFile.getFilePath());
                            if (file.exists() && file.delete()) {
                                // Removing the entry only updates this local list, which is not
                                // used afterwards.
                                backupFiles.remove(backupFiles.size() - 1);
                            }
                        }
                    }
                    // Placed outside the file-name check, so the service stops even when the
                    // backup returned no usable name.
                    stopSelf();
                    break;
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static String getServiceName() {
        return "mobi.evmeria.lovetracker.autoBackupService";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With no records there is nothing to back up, so no thread is started.
        if (!DBUtils.getInstance().hasRecord(this)) {
            stopSelf();
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String fileName = BackupUtils.getInstance().backup(
                            AutoBackupService.this, true);
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = fileName;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }
}
