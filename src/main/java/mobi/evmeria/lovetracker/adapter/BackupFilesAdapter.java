/*
 * List adapter over the caller's list of BackupFile objects; the list is held, not copied, so
 * changes to it show once the adapter is notified. Each row shows the file name, and below it the
 * backup time in the user's chosen date format followed by the size in readable units.
 */
package mobi.evmeria.lovetracker.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midedor.baselib.utils.DateFormatUtils;

import java.util.ArrayList;

import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.obj.BackupFile;
import mobi.evmeria.lovetracker.utils.Utils;

/**
 * Backup files with name, backup time and size; R.id.action anchors the row's popup.
 */
public class BackupFilesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BackupFile> arrayList;

    public BackupFilesAdapter(Context context, ArrayList<BackupFile> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since a backup file has no id of its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list has none to reuse; the title and subtitle are
            // set below on every call, so a reused row never keeps an older file's text.
            convertView = LayoutInflater.from(context).inflate(R.layout.backup_files_item, null);
        }
        BackupFile backupFile = arrayList.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(backupFile.getFileName());
        ((TextView) convertView.findViewById(R.id.sub_title)).setText(DateFormatUtils.getYMDHM(context,
                backupFile.getBackupTime(), Utils.getUser(context).getDateFormatIndex())
                + "  " + Formatter.formatFileSize(context, backupFile.getFileSize()));
        return convertView;
    }
}
