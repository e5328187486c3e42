/*
 * Works out cycle facts from the user's recorded period start dates, held newest first: index 0 is
 * the latest start and the last index is the earliest. periodCycleLength averages recent gaps, and
 * getState and the forecast methods project that length forward, placing ovulation 14 days before
 * a start with a high window in the 5 days before it. canInputPeriodStart checks a new start
 * against a 24-day minimum spacing. The list is read once in the constructor, so later records
 * need a new instance.
 */
package mobi.evmeria.lovetracker.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.midedor.baselib.utils.DateFormatUtils;

import java.util.ArrayList;

import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.obj.Period;
import mobi.evmeria.lovetracker.utils.Utils;

public class PeriodInfo {
	private ArrayList<Period> periodArray;
	private Context context;
	
	public static final int UNKNOW = 0;
	public static final int PERIOD_START = 1;
	public static final int FORECAST_PERIOD_START = 2;
	public static final int OVULATION = 3;
	public static final int LOW = 4;
	public static final int HIGH = 5;
	
	public PeriodInfo(Context context){
		this.context = context;
		periodArray = Utils.getUser(context).getOrderPeriodArray();
	}

	/**
	 * Future dates are refused. Otherwise the new start must be at least 24 days, by
	 * Utils.getDays, from each neighbouring start: the earliest if it lies before it, both
	 * neighbours if it lies between records, or the newest if it lies after it. isTip only decides
	 * whether the refusal toast appears.
	 */
	public boolean canInputPeriodStart(long time, boolean isTip) {
		boolean canInput = false;
		if (time > System.currentTimeMillis()){
			if(isTip){
				Toast.makeText(context, R.string.future_date_tip, Toast.LENGTH_LONG).show();
			}
			return canInput;
		}
		if (periodArray.size() == 0) {
			canInput = true;
		} else {
			if (time <= periodArray.get(periodArray.size() - 1).getStartDate()){
				if (Utils.getDays(periodArray.get(periodArray.size() - 1).getStartDate(), time) < 24) {
					if(isTip){
						Toast.makeText(context, R.string.period_short_tip, Toast.LENGTH_LONG).show();
					}	
				}else{
					canInput = true;
				}
			} else if (time < periodArray.get(0).getStartDate()) {
				int pos = 0;
				// Scans from newest to oldest for the first start on or before time; that record
				// at pos is the earlier neighbour and pos - 1 is the later one.
				for (int i = 0; i < periodArray.size(); i++) {
					Period entity = periodArray.get(i);
					if (time >= entity.getStartDate()) {
						pos = i;
						break;
					}
				}
				long startDate = periodArray.get(pos).getStartDate();
				long endDate = periodArray.get(pos - 1).getStartDate();
				Log.e("startDate", DateFormatUtils.getYMD(context, startDate, 0));
				Log.e("endDate", DateFormatUtils.getYMD(context, endDate, 0));
				if (Utils.getDays(time, startDate) < 24 || Utils.getDays(endDate, time) < 24) {
					if(isTip){
						Toast.makeText(context, R.string.period_short_tip, Toast.LENGTH_LONG).show();
					}
				} else {
					canInput = true;
				}
			} else if (Utils.getDays(time, periodArray.get(0).getStartDate()) < 24) {
				if(isTip){
					Toast.makeText(context, R.string.period_short_tip, Toast.LENGTH_LONG).show();
				}
			} else {
				canInput = true;
			}
		}
		return canInput;
	}
	/**
	 * @param time
	 * @return 返回0表示未知，1为标注为出血日，2为预测下次出血日，3为超始排卵日，4为低，5为高
	 */
	public int getState(long time){
		int state = LOW;
		if (periodArray.size() == 0){
			return UNKNOW;
		}else{
			// Exact matches are checked first, so a recorded start reports PERIOD_START; the
			// comparison is by raw value, so time must be normalised like the stored dates.
			for (int i = 0; i < periodArray.size(); i++) {
				if (periodArray.get(i).getStartDate() == time) {
					return PERIOD_START;
				}
			}
			if (time < periodArray.get(periodArray.size() - 1).getStartDate()){
				return UNKNOW;
			}
			
			// Between the earliest and newest records, phases count back from the next later
			// recorded start, not from a forecast.
			if (time < periodArray.get(0).getStartDate()){
				Period entity = null;
				for (int i = 0; i < periodArray.size(); i++) {
					entity = periodArray.get(i);
					if (time > entity.getStartDate()) {
						entity = periodArray.get(i-1);
						break;
					}
				}
				long ovulationTime = entity.getStartDate() - 14L*Utils.getOneDay();
				long highTime = ovulationTime - 5L*Utils.getOneDay();
				long lowTime = ovulationTime + 4L*Utils.getOneDay();
				if(time == ovulationTime){
					return OVULATION;
				} else if(time >= highTime && time < ovulationTime){
					return HIGH;
				} else if(time > ovulationTime && time <= lowTime){
					state = LOW;
				} 
				return state;
			}
			
			
			int cycle = periodCycleLength();
			long lastPeriod = periodArray.get(0).getStartDate();
			
			// After the newest start the cycle repeats and sub is the day offset into the current
			// cycle. With a 28-day cycle, day 0 is FORECAST_PERIOD_START, day 14 is OVULATION,
			// days 9 to 13 are HIGH, and every other day is LOW.
			long sub = (Utils.getDays(time, lastPeriod) % cycle);
			if(sub == 0){
				return FORECAST_PERIOD_START;
			}
			long ovulationTime = cycle - 14;
			long highTime = ovulationTime - 5;
			long lowTime = ovulationTime + 4;
			if(sub == ovulationTime){
				return OVULATION;
			} else if(sub >= highTime && sub < ovulationTime){
				return HIGH;
			} else if(sub > ovulationTime && sub <= lowTime){
				state = LOW;
			} 
			return state;
		}
	}
	
	
	
	/**
	 * 前次出血
	 */
	public String getPreviousPeriod() {
		String previous = context.getString(R.string.unknow);
		if (periodArray.size() > 0) {
			previous = DateFormatUtils.getYMD(context, periodArray.get(0).getStartDate(), Utils.getUser(context).getDateFormatIndex());
		}
		return previous;
	}
	
	public String getForecastPeriod() {
		String forecast = context.getString(R.string.unknow);
		if (periodArray.size() > 0) {
			long lastStartDate = periodArray.get(0).getStartDate();
			// Steps forward one whole cycle at a time until the date is not in the past. With a
			// 30-day cycle and the last start 45 days ago, two steps give a date 15 days ahead.
			while (System.currentTimeMillis() > lastStartDate) {
				lastStartDate += periodCycleLength() * Utils.getOneDay();
			}
			forecast = DateFormatUtils.getYMD(context, lastStartDate, Utils.getUser(context).getDateFormatIndex());
		} 
		return forecast;
	}

	public String getForecastOvulation() {
		String forecast = context.getString(R.string.unknow);
		if (periodArray.size() > 0) {
			long lastStartDate = periodArray.get(0).getStartDate();
			// The latest start plus one cycle, minus 14 days, advanced a cycle at a time until it
			// is no longer in the past.
			long forecastOvulation = periodCycleLength() * Utils.getOneDay() + lastStartDate - Utils.getOneDay() * 14L;
			while (System.currentTimeMillis() > forecastOvulation) {
				lastStartDate += periodCycleLength() * Utils.getOneDay();
				forecastOvulation = periodCycleLength() * Utils.getOneDay() + lastStartDate - Utils.getOneDay() * 14L;
			}
			forecast = DateFormatUtils.getYMD(context, forecastOvulation, Utils.getUser(context).getDateFormatIndex());
		}
		return forecast;
	}
	
	/**
	 * Averages at most the three most recent gaps, rounding half up: gaps of 28 and 31 days give
	 * 29.5 + 0.5, truncated to 30. With fewer than two records, or a result of 0, it falls back to
	 * 28 days, so callers never divide or step by zero.
	 */
	public int periodCycleLength() {
		int length = 0;
		switch (periodArray.size()) {
		case 2: {
			length = Utils.getDays(periodArray.get(0).getStartDate(), periodArray.get(1).getStartDate());
		}
			break;
		case 3: {
			int days0 = Utils.getDays(periodArray.get(0).getStartDate(), periodArray.get(1).getStartDate());
			int days1 = Utils.getDays(periodArray.get(1).getStartDate(), periodArray.get(2).getStartDate());
			length = (int) (((days0 + days1) / 2f) + 0.5f);
		}
			break;
		case 0:
		case 1:
			length = 28;
			break;			
		default:
			int days0 = Utils.getDays(periodArray.get(0).getStartDate(), periodArray.get(1).getStartDate());
			int days1 = Utils.getDays(periodArray.get(1).getStartDate(), periodArray.get(2).getStartDate());
			int days2 = Utils.getDays(periodArray.get(2).getStartDate(), periodArray.get(3).getStartDate());
			length = (int) (((days0 + days1 + days2) / 3f) + 0.5f);
			break;
		}
		if(length == 0 ){
			length = 28;
		}
		return length;
	}
}
