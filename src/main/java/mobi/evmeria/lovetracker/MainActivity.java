/*
 * Home screen showing the last period and the predicted period and ovulation, with buttons to the
 * calendar and settings. onCreate wires the views, starts the auto-backup service and asks for the
 * more-apps list; onResume builds a new PeriodInfo each time, so the three lines pick up edits
 * made on other screens.
 */
package mobi.evmeria.lovetracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midedor.baselib.utils.MoreAppUtils;

import mobi.evmeria.lovetracker.adapter.PeriodInfo;
import mobi.evmeria.lovetracker.service.AutoBackupService;
import mobi.evmeria.lovetracker.utils.GAUtils;

/**
 * 主界面：上次经期、预测经期和预测排卵日，并进入日历和设置
 */
public class MainActivity extends ParentActivity implements View.OnClickListener {

	private TextView previousPeriod;
	private TextView forecastPeriod;
	private TextView forecastOvulation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		GAUtils.sendView(this, "主页面");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		previousPeriod = (TextView) findViewById(R.id.previous_period);
		forecastPeriod = (TextView) findViewById(R.id.forecast_period);
		forecastOvulation = (TextView) findViewById(R.id.forecast_ovulation);
		findViewById(R.id.calendar).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);

		// Started on each creation of this screen.
		startService(new Intent(this, AutoBackupService.class));
		MoreAppUtils.downloadAppData(this, getString(R.string.app_name));
	}

	@Override
	public void onResume() {
		super.onResume();
		PeriodInfo periodInfo = new PeriodInfo(this);
		// Each label is the string resource, a colon and the value PeriodInfo formats.
		previousPeriod.setText(getString(R.string.previous_period) + ": " + periodInfo.getPreviousPeriod());
		forecastPeriod.setText(getString(R.string.forecast_period) + ": " + periodInfo.getForecastPeriod());
		forecastOvulation.setText(getString(R.string.forecast_ovulation) + ": " + periodInfo.getForecastOvulation());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar:
			startActivity(new Intent(this, CalendarActivity.class));
			break;
		case R.id.setting:
			startActivity(new Intent(this, SettingActivity.class));
			// Finishing here leaves settings in place of this screen instead of above it.
			finish();
			break;
		default:
			break;
		}
	}
}
