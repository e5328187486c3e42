/*
 * Plain holder for one backup file as listed for restore: name, path and size from the file
 * system, plus the backup time and version; setters fill it and BackupFilesAdapter reads name,
 * time and size for each row.
 */
package mobi.evmeria.lovetracker.obj;

/**
 * One backup file in the backup folder, with the time and version read from its header.
 */
public class BackupFile {
    private String fileName;
    /**
     * Bytes, as Formatter.formatFileSize expects.
     */
    private long fileSize;
    private String filePath;
    /**
     * Milliseconds, as passed to DateFormatUtils.getYMDHM for display.
     */
    private long backupTime;
    private int backupVersion;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getBackupTime() {
        return backupTime;
    }

    public void setBackupTime(long backupTime) {
        this.backupTime = backupTime;
    }

    public int getBackupVersion() {
        return backupVersion;
    }

    public void setBackupVersion(int backupVersion) {
        this.backupVersion = backupVersion;
    }
}
