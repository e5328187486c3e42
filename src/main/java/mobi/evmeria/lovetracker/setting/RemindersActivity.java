/*
 * Lists the three reminders, each with its time and on/off state. Tapping one opens
 * ReminderEditActivity with that reminder's ReminderConstant id. The list is rebuilt in every
 * onResume, so state changed in the editor shows on return. On every pause the screen saves the
 * user settings to the database and then asks ReminderUtils to check all reminders.
 */
package mobi.evmeria.lovetracker.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.midedor.baselib.utils.DateFormatUtils;

import java.util.ArrayList;

import mobi.evmeria.lovetracker.ParentActivity;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.adapter.SettingAdapter;
import mobi.evmeria.lovetracker.obj.Reminder;
import mobi.evmeria.lovetracker.obj.ReminderConstant;
import mobi.evmeria.lovetracker.obj.Setting;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.ReminderUtils;
import mobi.evmeria.lovetracker.utils.Utils;

public class RemindersActivity extends ParentActivity {

	private LinearLayout ad_layout;
	private ListView listView;

	private ArrayList<Setting> arrayList;
	private SettingAdapter settingAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		GAUtils.sendView(this, "提醒页面");

		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		listView = (ListView) findViewById(R.id.listview);

		getSupportActionBar().setTitle(R.string.reminders);

		// The listener reads the arrayList field at click time, so it can be registered before
		// onResume builds the first list.
		initEvent();
	}

	public void onResume() {
		super.onResume();
		AdUtils.setAdView(this, ad_layout);
		// Rebuilding here rather than in onCreate refreshes the rows each time the editor returns.
		initData();
	}

	public void onPause() {
		super.onPause();
		// Also runs when an editor is opened from this screen, before any change is made in it.
		DBUtils.getInstance().updateUserSettting(this, Utils.getUser(this));

		// Runs after the save, so reminder scheduling is checked against the settings just stored.
		ReminderUtils.getInstance().checkAllReminder(this);
	}

	private void initData() {
		arrayList = new ArrayList<Setting>();

		Reminder pregnancyChance = Utils.getUser(this).getPregnancyChanceReminder();
		// The third argument is the open state shown in the row. Rows come in a fixed order:
		// pregnancy chance, period, ovulation.
		Setting pregnancyChanceSetting = new Setting(R.string.pregnancy_chance_high_risk_reminder,
				DateFormatUtils.getHourMinute(this, pregnancyChance.getHour(),
						pregnancyChance.getMinute()), pregnancyChance.isOpen());
		arrayList.add(pregnancyChanceSetting);

		Reminder period = Utils.getUser(this).getPeriodReminder();
		Setting periodSetting = new Setting(R.string.period_reminder,
				DateFormatUtils.getHourMinute(this, period.getHour(), period.getMinute()),
				period.isOpen());
		arrayList.add(periodSetting);

		Reminder ovulation = Utils.getUser(this).getOvulationReminder();
		Setting ovulationSetting = new Setting(R.string.ovulation_reminder,
				DateFormatUtils.getHourMinute(this, ovulation.getHour(), ovulation.getMinute()),
				ovulation.isOpen());
		arrayList.add(ovulationSetting);

		settingAdapter = new SettingAdapter(this, arrayList);
		listView.setAdapter(settingAdapter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Setting setting = arrayList.get(position);
				// Rows are matched by title id. Each branch logs the tap and starts the editor
				// with the matching reminder id.
				switch (setting.getTitleId()) {
				case R.string.pregnancy_chance_high_risk_reminder:
					GAUtils.sendEvent(RemindersActivity.this, "提醒页面",
							"高怀孕几率提醒",
							null);
					Intent pregnancyChanceEdit = new Intent(RemindersActivity.this,
							ReminderEditActivity.class);
					pregnancyChanceEdit.putExtra("id", ReminderConstant.getPregnancyChanceId());
					startActivity(pregnancyChanceEdit);
					break;
				case R.string.period_reminder:
					GAUtils.sendEvent(RemindersActivity.this, "提醒页面",
							"经期提醒",
							null);
					Intent periodEdit = new Intent(RemindersActivity.this,
							ReminderEditActivity.class);
					periodEdit.putExtra("id", ReminderConstant.getPeriodReminderId());
					startActivity(periodEdit);
					break;
				case R.string.ovulation_reminder:
					GAUtils.sendEvent(RemindersActivity.this, "提醒页面",
							"排卵日提醒",
							null);
					Intent ovulationEdit = new Intent(RemindersActivity.this,
							ReminderEditActivity.class);
					ovulationEdit.putExtra("id", ReminderConstant.getOvulationReminderId());
					startActivity(ovulationEdit);
					break;
				}
			}
		});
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
