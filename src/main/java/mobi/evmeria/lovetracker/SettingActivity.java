/*
 * Settings screen that shows a list of Setting rows in a ListView. initData builds the rows in a
 * fixed order and hands the same list to SettingAdapter. initEvent maps each click back to a row
 * by position and dispatches on the row's title string resource. The version row is added only
 * when the package info lookup succeeds, and the more-apps row only when Google Play is present
 * and a name is available. Both the Back key and the home action open MainActivity and finish this
 * screen.
 */
package mobi.evmeria.lovetracker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.midedor.baselib.utils.DateFormatUtils;
import com.midedor.baselib.utils.FeedbackUtils;
import com.midedor.baselib.utils.GooglePlayUtils;
import com.midedor.baselib.utils.MoreAppUtils;

import java.util.ArrayList;

import mobi.evmeria.lovetracker.adapter.SettingAdapter;
import mobi.evmeria.lovetracker.obj.Setting;
import mobi.evmeria.lovetracker.setting.BackupAndRestoreActivity;
import mobi.evmeria.lovetracker.setting.ModifyPsdActivity;
import mobi.evmeria.lovetracker.setting.RemindersActivity;
import mobi.evmeria.lovetracker.setting.SetPsdActivity;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.Utils;

/**
 * 设置页面Activity
 * 
 *
 */
public class SettingActivity extends ParentActivity {

	private LinearLayout ad_layout;
	private ListView listView;
	/**
	 * Click positions index into this list, so it must stay the same list the adapter displays.
	 */
	private ArrayList<Setting> arrayList;
	private SettingAdapter settingAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		GAUtils.sendView(this, "设置页面");
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		listView = (ListView) findViewById(R.id.listview);
		initData();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad view is set up again on every resume, not only when the screen is created.
		AdUtils.setAdView(this, ad_layout);
	}

	/**
	 * 初始化设置相关数据
	 */
	public void initData() {
		getSupportActionBar().setTitle(R.string.setting);
		arrayList = new ArrayList<Setting>();
		Setting backupSetting = new Setting(R.string.backup_and_restore, "");
		arrayList.add(backupSetting); // 备份与恢复

		Setting passwordSetting = new Setting(R.string.password, "");
		arrayList.add(passwordSetting); // 密码

		Setting remindersSetting = new Setting(R.string.reminders, "");
		arrayList.add(remindersSetting); // 通知

		Setting feedbackSetting = new Setting(R.string.feedback, "");
		arrayList.add(feedbackSetting); // 反馈

		Setting rateUsSetting = new Setting(R.string.rate_us, "");
		arrayList.add(rateUsSetting);// 评价我们

		// The subtitle shows the current date rendered in the user's chosen date-format index.
		Setting dateFormatSetting = new Setting(R.string.date_format, DateFormatUtils.getYMD(this, System.currentTimeMillis(), Utils.getUser(this).getDateFormatIndex()));
		arrayList.add(dateFormatSetting);// 日期格式

		Setting shareSetting = new Setting(R.string.share, getString(R.string.share_with_friend));
		arrayList.add(shareSetting); // 分享

		// If the package info lookup throws, the version row is left out entirely and the list is
		// one row shorter.
		try {
			// Concatenating with "" always yields a non-null String for the subtitle.
			String versionStr = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Setting versionSetting = new Setting(R.string.version, versionStr);
			versionSetting.setHasRedDot(true);
			// The red dot counts as unseen only when MoreAppUtils reports an update.
			versionSetting.setHasSeenRedDot(!MoreAppUtils.hasUpdate(this));
			arrayList.add(versionSetting); // 版本信息
		} catch (Exception e) {
			e.printStackTrace();
		}

		String moreApp = MoreAppUtils.getMoreAppName(this);
		// The more-apps row needs both Google Play and a non-empty name. The name is kept as the
		// row's subtitle and passed to toMoreApp when the row is clicked.
		if (new GooglePlayUtils(this).isHaveGooglePlay() && !moreApp.equals("")) {// 有Google
																					// play
			Setting moreAppSetting = new Setting(R.string.more_apps, moreApp);
			arrayList.add(moreAppSetting);
		}

		settingAdapter = new SettingAdapter(this, arrayList);
		listView.setAdapter(settingAdapter);
	}

	public void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Setting setting = arrayList.get(position);
				// Dispatch uses the row's title resource rather than its position, so an omitted
				// version or more-apps row does not shift the cases.
				switch (setting.getTitleId()) {
				case R.string.backup_and_restore:// 备份与恢复
					GAUtils.sendEvent(SettingActivity.this, "设置页面", "点击备份和恢复", "");
					Intent intent = new Intent(SettingActivity.this, BackupAndRestoreActivity.class);
					startActivity(intent);
					// This branch finishes the settings screen, unlike the password and reminders
					// branches, which leave it on the back stack.
					SettingActivity.this.finish();
					break;

				case R.string.password:// 密码
					GAUtils.sendEvent(SettingActivity.this, "设置页面", "点击密码", "");
					// An empty stored password opens the set-password screen; any other value
					// opens the modify screen.
					if (Utils.getUser(SettingActivity.this).getPassword().equals("")) {// 未设置过密码
						startActivity(new Intent(SettingActivity.this, SetPsdActivity.class));
					} else {
						startActivity(new Intent(SettingActivity.this, ModifyPsdActivity.class));
					}
					break;

				case R.string.reminders:// 通知
					GAUtils.sendEvent(SettingActivity.this, "设置页面", "点击通知", "");
					Intent remindersIntent = new Intent(SettingActivity.this, RemindersActivity.class);
					startActivity(remindersIntent);
					break;

				case R.string.feedback:// 反馈
					GAUtils.sendEvent(SettingActivity.this, "设置页面", "点击反馈", "");
					new FeedbackUtils().feedback(SettingActivity.this, getString(R.string.app_name), "service@app-service.example");
					break;

				case R.string.rate_us:// 评价我们
					GAUtils.sendEvent(SettingActivity.this, "设置页面", "点击评价我们", "");
					new GooglePlayUtils(SettingActivity.this).jumpToGooglePlayDetailPage(getPackageName());
					break;

				case R.string.date_format:// 设置日期格式
					GAUtils.sendEvent(SettingActivity.this, "设置页面", "点击日期格式", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setTitle(R.string.select_date_format_title);
					// The current format index is preselected in the single-choice list.
					builder.setSingleChoiceItems(DateFormatUtils.getFormatDateYMD(SettingActivity.this), Utils.getUser(SettingActivity.this).getDateFormatIndex(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Choosing the format already in use does nothing. Otherwise,
									// for example a change from index 0 to 2, the in-memory user
									// is updated, saved through DBUtils, the row's subtitle is
									// rebuilt with index 2, and the adapter redraws.
									if (which != Utils.getUser(SettingActivity.this).getDateFormatIndex()) {
										Utils.getUser(SettingActivity.this).setDateFormatIndex(which);
										DBUtils.getInstance().updateUserSettting(SettingActivity.this, Utils.getUser(SettingActivity.this));
										setting.setSubTitle(DateFormatUtils.getYMD(SettingActivity.this, System.currentTimeMillis(), Utils.getUser(SettingActivity.this)
												.getDateFormatIndex()));
										settingAdapter.notifyDataSetChanged();
									}
								}
							});
					builder.show();
					break;

				case R.string.version:// 版本信息
					GAUtils.sendEvent(SettingActivity.this, "设置页面", "点击版本号", "");
					new GooglePlayUtils(SettingActivity.this).jumpToGooglePlayDetailPage(getPackageName());
					break;

				case R.string.share:// 分享
					GAUtils.sendEvent(SettingActivity.this, "设置页面", "点击分享给好友", "");
					share();
					break;

				case R.string.more_apps:// 更多Apps
					GAUtils.sendEvent(SettingActivity.this, "设置页面", "点击更多软件", "");
					// The row's subtitle carries the app name that initData took from
					// MoreAppUtils.getMoreAppName.
					MoreAppUtils.toMoreApp(SettingActivity.this, setting.getSubTitle());
				default:
					break;
				}
			}
		});
	}

	/**
	 * 分享给好友
	 */
	private void share() {
		try {
			// Sends a plain-text share with the app name as the subject and a message plus a
			// Google Play details link as the body. Any Exception or Error, such as no app
			// handling text/plain, is printed and ignored.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_friends_msg) + "\n" + GooglePlayUtils.getGooglePlayDetailsLink(this.getPackageName()));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backMain();
			break;
		default:
			break;
		}
		// Returns true for every menu item, so none is passed on to the default handling.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is taken over so that it opens MainActivity instead of only closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			backMain();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 返回到主界面
	 */
	private void backMain() {
		// Opens MainActivity explicitly and then finishes this screen.
		Intent intent = new Intent(SettingActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
