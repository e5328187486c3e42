/*
 * Shows a two-row settings list offering backup and restore of the app's data. Tapping backup
 * opens a chooser for SD card or email; the chosen type goes to backup, which runs the backup on a
 * worker thread and posts the resulting path to the handler. The handler closes the progress
 * dialog and then either shows the path in a toast or attaches the file to a send intent. Tapping
 * restore opens BackupFilesActivity only when at least one backup file is found, and otherwise a
 * toast reports that there are none. Back navigation, from the action bar or the back key, starts
 * SettingActivity and finishes this screen.
 */
package mobi.evmeria.lovetracker.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.midedor.baselib.utils.GmailUtils;
import com.midedor.baselib.utils.ProgressDialogUtil;

import java.io.File;
import java.util.ArrayList;

import mobi.evmeria.lovetracker.ParentActivity;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.SettingActivity;
import mobi.evmeria.lovetracker.adapter.SettingAdapter;
import mobi.evmeria.lovetracker.obj.BackupFile;
import mobi.evmeria.lovetracker.obj.Setting;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.BackupFilesUtils;
import mobi.evmeria.lovetracker.utils.BackupUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;

public class BackupAndRestoreActivity extends ParentActivity {
	private LinearLayout ad_layout;
	private ListView listView;
	private ArrayList<Setting> arrayList;
	private SettingAdapter settingAdapter;
	/**
	 * Destination codes that double as the index of the matching entry in the chooser's items
	 * array, so that array's order must match these values.
	 */
	private final int SD = 0;
	private final int EMAIL = 1;

	/**
	 * Message code that the worker thread sets in msg.what and the handler switches on.
	 */
	private final int BACKUP = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		GAUtils.sendView(this, "备份恢复页面");
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		listView = (ListView) findViewById(R.id.listview);

		getSupportActionBar().setTitle(R.string.backup_and_restore);
		initData();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdUtils.setAdView(this, ad_layout);
	}

	/**
	 * Each row is a Setting keyed by its title string resource, and the click listener identifies
	 * rows by that resource id rather than by position, so reordering the rows does not change
	 * which action runs.
	 */
	private void initData() {
		arrayList = new ArrayList<>();
		Setting backupSetting = new Setting(R.string.backup, "");
		arrayList.add(backupSetting);
		Setting restoreSetting = new Setting(R.string.restore, "");
		arrayList.add(restoreSetting);
		settingAdapter = new SettingAdapter(this, arrayList);
		listView.setAdapter(settingAdapter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Setting setting = arrayList.get(position);
				int titleId = setting.getTitleId();
				switch (titleId) {
				case R.string.backup:
					GAUtils.sendEvent(BackupAndRestoreActivity.this, "备份恢复页面",
							"备份", "");
					AlertDialog.Builder dialog = new AlertDialog.Builder(BackupAndRestoreActivity.this);
					dialog.setTitle(R.string.backup_to);
					// The index of the tapped item arrives as which, so the SD entry (0) must stay
					// first and the EMAIL entry (1) second.
					String[] items = { getString(R.string.backup_to_sd), getString(R.string.backup_to_email) };
					dialog.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case SD:
								GAUtils.sendEvent(BackupAndRestoreActivity.this,
										"备份恢复页面", "备份", "备份到SD卡");
								backup(SD);
								break;
							case EMAIL:
								GAUtils.sendEvent(BackupAndRestoreActivity.this,
										"备份恢复页面", "备份", "备份到Email");
								backup(EMAIL);
								break;
							}
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				case R.string.restore:
					GAUtils.sendEvent(BackupAndRestoreActivity.this, "备份恢复页面",
							"恢复", "");
					// Restore only checks here whether any backup file exists; BackupFilesActivity
					// loads the list again itself.
					ArrayList<BackupFile> listData = (new BackupFilesUtils(BackupAndRestoreActivity.this))
							.getBackupFiles(false);
					if (listData.size() == 0) {
						Toast.makeText(BackupAndRestoreActivity.this, R.string.no_backup_data, Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent(BackupAndRestoreActivity.this, BackupFilesActivity.class);
						startActivity(intent);
						// This screen is finished, so BackupFilesActivity comes back by explicitly
						// starting this activity again.
						finish();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * The progress dialog is shown on the UI thread before the work starts and is dismissed only
	 * in the handler, once the worker's message arrives.
	 */
	private void backup(final int type) {
		ProgressDialogUtil.setMsg(this, getString(R.string.backup).toLowerCase(locale) + "...", false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The backup runs off the UI thread, and the handler treats an empty returned path
				// as failure.
				String path = BackupUtils.getInstance().backup(BackupAndRestoreActivity.this, false);
				Message msg = Message.obtain();
				msg.what = BACKUP;
				// arg1 carries the chosen destination, so the handler knows whether to show the
				// path or send the file by email.
				msg.arg1 = type;
				msg.obj = path;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may show toasts and start
	 * activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case BACKUP:
				ProgressDialogUtil.dismiss(BackupAndRestoreActivity.this);
				String path = (String) msg.obj;
				// An empty path means the backup failed; the destination in arg1 is looked at only
				// on success.
				if (path.equals("")) {
					GAUtils.sendEvent(BackupAndRestoreActivity.this, "备份恢复页面", "备份失败", "");
					Toast.makeText(BackupAndRestoreActivity.this, getString(R.string.backup_fail), Toast.LENGTH_LONG)
							.show();
				} else {
					switch (msg.arg1) {
					case SD:
						Toast.makeText(BackupAndRestoreActivity.this,
								getString(R.string.backup_successful) + "\n" + path, Toast.LENGTH_LONG).show();
						break;
					case EMAIL:

						// The file is attached as a generic binary stream; if the Gmail app is
						// installed the intent is pinned to its package, otherwise the system
						// picks a sending app.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("application/octet-stream");
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.backup_email_subject));
						intent.putExtra(Intent.EXTRA_TEXT,
								getString(R.string.backup_email_msg, getString(R.string.app_name)));
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
						if (GmailUtils.hasGmail(BackupAndRestoreActivity.this)) {
							intent.setPackage("com.google.android.gm");
						}
						startActivity(intent);
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			backSetting();
			break;
		default:
			break;
		}
		// Returning true for every item consumes the event even when it is not the home button.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and replaced by backSetting; every other key goes to the
		// superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backSetting();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Opens the settings screen explicitly rather than relying on the back stack.
	 */
	private void backSetting() {
		Intent intent = new Intent(BackupAndRestoreActivity.this, SettingActivity.class);
		startActivity(intent);
		finish();
	}

}
