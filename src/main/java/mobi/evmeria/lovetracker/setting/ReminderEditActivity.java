/*
 * Edits one reminder, chosen by the "id" extra, through a settings list. The rows are days ahead
 * (period and ovulation only), notification time and notification text. The Reminder is taken from
 * the current user and switched on as soon as the screen opens. Each dialog writes straight into
 * that object and refreshes the matching row's subtitle. This screen never saves the user settings
 * itself, and Home simply finishes it.
 */
package mobi.evmeria.lovetracker.setting;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.midedor.baselib.utils.BaseUtils;
import com.midedor.baselib.utils.DateFormatUtils;

import java.util.ArrayList;

import mobi.evmeria.lovetracker.ParentActivity;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.adapter.SettingAdapter;
import mobi.evmeria.lovetracker.obj.Reminder;
import mobi.evmeria.lovetracker.obj.ReminderConstant;
import mobi.evmeria.lovetracker.obj.Setting;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.Utils;

public class ReminderEditActivity extends ParentActivity {

	private LinearLayout ad_layout;
	private ListView listView;

	private ArrayList<Setting> arrayList;
	private SettingAdapter settingAdapter;

	/**
	 * The user's own Reminder object, so edits made here act on it directly.
	 */
	private Reminder reminder;
	/**
	 * Id from the intent, compared with the ReminderConstant ids to choose the reminder, the title
	 * and the rows.
	 */
	private int id;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		GAUtils.sendView(this, "提醒编辑页面");

		id = getIntent().getIntExtra("id", 0);
		if (id == ReminderConstant.getPeriodReminderId()) {
			getSupportActionBar().setTitle(R.string.period_reminder);
			reminder = Utils.getUser(this).getPeriodReminder();
		} else if (id == ReminderConstant.getOvulationReminderId()) {
			getSupportActionBar().setTitle(R.string.ovulation_reminder);
			reminder = Utils.getUser(this).getOvulationReminder();
		} else if (id == ReminderConstant.getPregnancyChanceId()) {
			getSupportActionBar().setTitle(
					R.string.pregnancy_chance_high_risk_reminder);
			reminder = Utils.getUser(this).getPregnancyChanceReminder();
		}

		// Opening the editor switches the reminder on, even if nothing else is changed.
		reminder.setOpen(true);
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		listView = (ListView) findViewById(R.id.listview);

		initData();
		initEvent();
	}

	public void onResume() {
		super.onResume();
		AdUtils.setAdView(this, ad_layout);
	}

	private void initData() {
		arrayList = new ArrayList<Setting>();

		// 提前几天
		if (id == ReminderConstant.getPeriodReminderId()) {
			Setting setting = new Setting(R.string.how_many_days_remind_yourself_period,
					getDaysStr());
			arrayList.add(setting);
		} else if (id == ReminderConstant.getOvulationReminderId()) {
			Setting setting = new Setting(
					R.string.how_many_days_remind_yourself_ovulation,
					getDaysStr());
			arrayList.add(setting);
		}

		// 提醒时间
		Setting timeSetting = new Setting(R.string.notification_time,
				DateFormatUtils.getHourMinute(this, reminder.getHour(),
						reminder.getMinute()));
		arrayList.add(timeSetting);

		// 提醒内容
		Setting textSetting = new Setting(R.string.notification_text,
				ReminderConstant.getDefaultTip(this, reminder));
		// The text row shows getDefaultTip, not the raw message, and is recomputed the same way
		// after each edit.
		arrayList.add(textSetting);

		settingAdapter = new SettingAdapter(this, arrayList);
		listView.setAdapter(settingAdapter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Setting setting = arrayList.get(position);
				// Rows are told apart by title string id, not by position, because the days row is
				// absent for one reminder type.
				switch (setting.getTitleId()) {
				case R.string.how_many_days_remind_yourself_period:
				case R.string.how_many_days_remind_yourself_ovulation:
					GAUtils.sendEvent(ReminderEditActivity.this, "提醒编辑页面",
							"提前多少天",
							"");
					// Each choice's index equals its day count, so the checked item is
					// getAheadDays and which can be stored directly; picking "3" stores 3.
					String[] items = { "0", "1", "2", "3", "4", "5" };

					AlertDialog.Builder dialog = new AlertDialog.Builder(
							ReminderEditActivity.this);
					// The callback's own id parameter shadows the field, hence the qualified name.
					if (ReminderEditActivity.this.id == ReminderConstant.getPeriodReminderId()) {
						dialog.setTitle(getString(R.string.how_many_days_remind_yourself_period));
					} else if (ReminderEditActivity.this.id == ReminderConstant.getOvulationReminderId()) {
						dialog.setTitle(getString(R.string.how_many_days_remind_yourself_ovulation));
					}
					dialog.setSingleChoiceItems(items, reminder.getAheadDays(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Picking the current value again skips the write and refresh;
									// the dialog closes either way.
									if (which != reminder.getAheadDays()) {
										reminder.setAheadDays(which);
										setting.setSubTitle(getDaysStr());
										settingAdapter.notifyDataSetChanged();
									}
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				case R.string.notification_time:
					GAUtils.sendEvent(ReminderEditActivity.this, "提醒编辑页面",
							"通知时间",
							"");
					// Opens at the stored time and follows the device's 12/24-hour setting;
					// onTimeSet runs only when a time is confirmed.
					new TimePickerDialog(ReminderEditActivity.this,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									reminder.setHour(hourOfDay);
									reminder.setMinute(minute);
									setting.setSubTitle(DateFormatUtils
											.getHourMinute(
													ReminderEditActivity.this,
													hourOfDay, minute));
									settingAdapter.notifyDataSetChanged();
								}
							}, reminder.getHour(), reminder.getMinute(),
							DateFormat
									.is24HourFormat(ReminderEditActivity.this))
							.show();
					break;
				case R.string.notification_text:
					GAUtils.sendEvent(ReminderEditActivity.this, "提醒编辑页面",
							"通知内容",
							"");
					AlertDialog.Builder textDialog = new AlertDialog.Builder(
							ReminderEditActivity.this);
					textDialog.setTitle(getString(R.string.notification_text));

					final EditText editText = new EditText(
							ReminderEditActivity.this);
					editText.setText(reminder.getMsg());
					editText.setSelection(0, editText.getText().toString()
							.length());
					editText.setMinLines(2);
					textDialog.setView(editText);

					textDialog.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									// The text is stored as typed, without trimming.
									reminder.setMsg(editText.getText()
											.toString());
									setting.setSubTitle(ReminderConstant
											.getDefaultTip(
													ReminderEditActivity.this,
													reminder));
									settingAdapter.notifyDataSetChanged();
								}
							});
					textDialog.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the cancel path hides the keyboard explicitly.
									BaseUtils.dismissKeyBorad(
											ReminderEditActivity.this,
											editText);
									dialog.dismiss();
								}
							});
					textDialog.show();
					BaseUtils.rejectKeyborad(ReminderEditActivity.this);
					break;
				}
			}
		});
	}

	/**
	 * Uses the singular resource word for exactly 1 and the plural word otherwise, lowercased with
	 * the activity's locale. For example, 1 gives "1 " plus the day text, and 0 gives "0 " plus
	 * the days text.
	 */
	private String getDaysStr() {
		String daysStr;
		if (reminder.getAheadDays() == 1) {
			daysStr = reminder.getAheadDays() + " "
					+ getString(R.string.day).toLowerCase(locale);
		} else {
			daysStr = reminder.getAheadDays() + " "
					+ getString(R.string.days).toLowerCase(locale);
		}
		return daysStr;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
