/*
 * Lists the backup files found on the device and lets the user restore from one or delete one.
 * onCreate shows the backup directory and fills the adapter from BackupFilesUtils. Tapping a row
 * opens a popup menu next to it: the restore item asks for confirmation before handing the file to
 * RestoreUtils, and the delete item asks for confirmation before removing the file. arrayList is
 * shared with the adapter, so removing an entry and notifying keeps the rows in step with the
 * disk. Back navigation returns to BackupAndRestoreActivity by starting it anew.
 */
package mobi.evmeria.lovetracker.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import mobi.evmeria.lovetracker.ParentActivity;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.adapter.BackupFilesAdapter;
import mobi.evmeria.lovetracker.obj.BackupFile;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.BackupFilesUtils;
import mobi.evmeria.lovetracker.utils.FileUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.RestoreUtils;

public class BackupFilesActivity extends ParentActivity {

	private LinearLayout ad_layout;
	private TextView backupDir;
	private ListView listView;
	/**
	 * Backing list shared with the adapter; positions from row clicks index straight into it.
	 */
	private ArrayList<BackupFile> arrayList;
	private BackupFilesAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_files);
		GAUtils.sendView(this, "备份文件列表页面");

		getSupportActionBar().setTitle(R.string.restore);
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		backupDir = (TextView) findViewById(R.id.position);
		listView = (ListView) findViewById(R.id.listview);
		initEvent();

		backupDir.setText(FileUtils.getBackupFileDir(this));

		// Uses the same false argument that BackupAndRestoreActivity passes when deciding whether
		// to open this screen.
		arrayList = (new BackupFilesUtils(this)).getBackupFiles(false);
		adapter = new BackupFilesAdapter(this, arrayList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {

		super.onResume();
		AdUtils.setAdView(this, ad_layout);
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

				// Anchors the popup on the tapped row's action view, so the menu appears beside
				// that row.
				PopupMenu popup = new PopupMenu(BackupFilesActivity.this, view.findViewById(R.id.action));
				popup.getMenuInflater().inflate(R.menu.menu_restore, popup.getMenu());

				// registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.menu_restore:

							GAUtils.sendEvent(BackupFilesActivity.this, "备份文件列表页面", "轻点恢复", "");
							// position was captured when the row was tapped, and the entry is read
							// only when the menu item is chosen.
							BackupFile backupFile = arrayList.get(position);
							restoreDialog(new File(backupFile.getFilePath()));
							break;
						case R.id.menu_delete:
							deleteFile(position);
							break;
						default:
							break;
						}
						return true;
					}
				});

				popup.show(); // showing popup menu

			}
		});
	}

	/**
	 * 删除指定备份文件
	 */
	private void deleteFile(final int position) {
		// Deleting needs confirmation. The file is removed from disk first, and its entry leaves
		// the list only if File.delete returns true, so a failed delete keeps the row and shows a
		// toast.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(R.string.confirm_delete);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GAUtils.sendEvent(BackupFilesActivity.this, "备份文件列表页面", "长按恢复", "");
				BackupFile backupFile = arrayList.get(position);
				File file = new File(backupFile.getFilePath());
				if (file.delete()) {
					// Removing shifts later entries down by one, and the adapter is notified so
					// the visible rows match.
					arrayList.remove(position);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(BackupFilesActivity.this, R.string.delete_failed, Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	/**
	 * 恢复提示信息
	 */
	private void restoreDialog(final File file) {

		// The restore is started only from the positive button, so nothing changes unless the user
		// confirms.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(R.string.restore_tip);
		dialog.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed before the restore starts, and whatever happens next is
				// left to RestoreUtils.
				new RestoreUtils(BackupFilesActivity.this).restoreByFile(file, false);
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			backBackupAndRestore();
			break;
		default:
			break;
		}
		// Consumes every menu item, not only home.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to backBackupAndRestore; other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backBackupAndRestore();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void backBackupAndRestore() {
		Intent intent = new Intent(BackupFilesActivity.this, BackupAndRestoreActivity.class);
		startActivity(intent);
		finish();
	}
}
