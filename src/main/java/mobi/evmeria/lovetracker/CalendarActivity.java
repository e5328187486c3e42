/*
 * Shows one month as a grid of day cells, lets the user move between months by menu, date picker
 * or horizontal swipe, and lists the records of the selected day under the grid. Two fields carry
 * the selection: calendarDate holds a time inside the shown month, and lastDay holds the selected
 * day-of-month, which is also the view id of that day's cell. updateCalendar derives lastDay from
 * calendarDate and then rebuilds the grid through showCalendar. showCalendar recreates PeriodInfo,
 * loads one Cell per day and rebuilds every row, so each change to records or periods ends with a
 * call to it. Record adds and edits run RecordEditActivity under request code EDITED, and a
 * RESULT_OK reply redraws the month.
 */
package mobi.evmeria.lovetracker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midedor.baselib.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.evmeria.lovetracker.adapter.PeriodInfo;
import mobi.evmeria.lovetracker.adapter.RecordAdapter;
import mobi.evmeria.lovetracker.obj.Cell;
import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.obj.Period;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.DateFormatUtil;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.ReminderUtils;
import mobi.evmeria.lovetracker.utils.Utils;
import mobi.evmeria.lovetracker.view.CalendarCellView;

/**
 * Implements OnTouchListener so that touches on the grid and on every cell reach the swipe
 * detector through onTouch.
 */
public class CalendarActivity extends ParentActivity implements
		View.OnClickListener, View.OnTouchListener {
	private LinearLayout ad_layout;
	/**
	 * Screen size in pixels from the default display. Both values go to every CalendarCellView,
	 * and height also decides whether the ad row shows on a day without records.
	 */
	private int width, height;
	private TextView week[] = new TextView[7];
	private Button addRecord;
	private LinearLayout calendarLayout;
	private ListView listView;
	private RelativeLayout helpLayout;
	private RecordAdapter recordAdapter;
	/**
	 * Request code for every RecordEditActivity launch; onActivityResult redraws only for this
	 * code with RESULT_OK.
	 */
	private final int EDITED = 1;
	/**
	 * Selected day-of-month. Cells are given their day as view id, so findViewById(lastDay)
	 * returns the selected cell of the current grid.
	 */
	private int lastDay;
	private PeriodInfo periodInfo;
	/**
	 * Millis of a moment in the shown month, normally the selected day. Month navigation, the
	 * future-date checks and addRecord all read it.
	 */
	private long calendarDate;
	/**
	 * Today's date, captured once in onCreate and used only to mark today's cell and to pick the
	 * default selection when returning to this month.
	 */
	private int currentYear, currentMonth, currentDay;
	/**
	 * Time of the last accepted date-picker callback, used to drop repeats within 2 seconds.
	 */
	private long runTime = 0;
	private GestureDetector gDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		getSupportActionBar().setTitle(R.string.calendar);
		GAUtils.sendView(this, "日历页面");

		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		week[0] = (TextView) findViewById(R.id.first);
		week[1] = (TextView) findViewById(R.id.second);
		week[2] = (TextView) findViewById(R.id.third);
		week[3] = (TextView) findViewById(R.id.fourth);
		week[4] = (TextView) findViewById(R.id.fifth);
		week[5] = (TextView) findViewById(R.id.sixth);
		week[6] = (TextView) findViewById(R.id.seventh);

		// Must run after the week array is filled, because it writes labels into all seven views.
		changeOrderOfWeek();

		calendarLayout = (LinearLayout) findViewById(R.id.calendar_layout);
		calendarLayout.setClickable(true);
		calendarLayout.setFocusable(true);
		calendarLayout.setOnTouchListener(this);

		listView = (ListView) findViewById(R.id.listview);
		helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
		helpLayout.setOnClickListener(this);

		addRecord = (Button) findViewById(R.id.add_record);
		addRecord.setOnClickListener(this);

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		// lastDay starts as today, so the first grid selects today's cell and lists its records.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		lastDay = calendar.get(Calendar.DATE);
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DATE);

		calendarDate = System.currentTimeMillis();
		// gDetector is created only in initEvent below; until then onTouch's null check sends
		// touches to super.onTouchEvent.
		showCalendar(calendarDate);

		initEvent();
	}

	public void onResume() {
		super.onResume();
		// The ad view is set up again on every resume.
		AdUtils.setAdView(this, ad_layout);
	}

	public void initEvent() {
		// Tapping a list row opens a popup anchored on the row's action view, offering edit or
		// delete of that record.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, final long id) {
				PopupMenu popup = new PopupMenu(CalendarActivity.this,
						view.findViewById(R.id.action));
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu_record, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.menu_edit:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"短按列表编辑", "");
							Intent intent = new Intent(CalendarActivity.this,
									RecordEditActivity.class);
							// The adapter's item id for the row is passed on as the record id,
							// both here and to deleteLoveById below.
							intent.putExtra(RecordEditActivity.ID, id);
							startActivityForResult(intent, EDITED);
							break;
						case R.id.menu_delete:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按列表删除", "");
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									CalendarActivity.this);
							dialog.setTitle(R.string.tip);
							dialog.setMessage(R.string.confirm_delete);
							dialog.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											DBUtils.getInstance()
													.deleteLoveById(
															CalendarActivity.this,
															id);
											// Redrawing rebuilds the grid and, through the
											// selected cell, the list, so the deleted record
											// disappears from both.
											showCalendar(calendarDate);
										}
									});
							dialog.setNegativeButton(R.string.cancel, null);
							dialog.show();
							break;
						}
						return true;
					}
				});
				popup.show();
			}
		});

		gDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			public boolean onDown(MotionEvent e) {
				return false;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				boolean isHandled = false;
				// A fling counts only when the horizontal travel is at least 100 pixels. For
				// example, starting at x=400 and ending at x=250 moves to the next month, while
				// the reverse moves to the previous month.
				if (e1.getX() - e2.getX() >= 100) {
					nextMonth();
					isHandled = true;
				} else if (e2.getX() - e1.getX() >= 100) {
					previousMonth();
					isHandled = true;
				}
				return isHandled;
			}

			public void onLongPress(MotionEvent e) {

			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			public void onShowPress(MotionEvent e) {

			}

			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_layout:
			GAUtils.sendEvent(this, "日历页面", "查看帮助", "");
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.add_record:
			GAUtils.sendEvent(this, "日历页面", "添加记录", "");
			// calendarDate is the selected day, so adding is refused when that day lies after now.
			if (calendarDate > System.currentTimeMillis())
				Toast.makeText(this, R.string.future_date_tip,
						Toast.LENGTH_LONG).show();
			else
				addRecord();
			break;
		}
	}

	private void showCalendar(long date) {
		periodInfo = new PeriodInfo(this);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// Calendar.MONTH is zero-based, hence the +1 in the month passed to getFirstDayOfWeek.
		int beginWeekIndex = DateFormatUtil.getFirstDayOfWeek(
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		int daysOfMonth = calendar.getActualMaximum(Calendar.DATE);
		int allDays = daysOfMonth;
		// Adds the leading blank cells: the gap from the user's first weekday to beginWeekIndex,
		// wrapped by 7 when negative. For example, beginWeekIndex 0 with first weekday 1 gives 7 -
		// 1 + 0 = 6 blanks, so a 31-day month needs 37 cells.
		if (beginWeekIndex < Utils.getUser(this).getFirstDayOfWeek()) {
			allDays += 7 - Utils.getUser(this).getFirstDayOfWeek() + beginWeekIndex;
		} else {
			allDays += beginWeekIndex - Utils.getUser(this).getFirstDayOfWeek();
		}
		int rows;
		// Rounds up to whole weeks: 37 cells give 37 / 7 + 1 = 6 rows, while 28 cells give exactly
		// 4.
		if (allDays % 7 == 0) {
			rows = allDays / 7;
		} else {
			rows = allDays / 7 + 1;
		}
		// The lookup below reads this list as one Cell per day, at index day - 1, so it must hold
		// at least daysOfMonth entries.
		ArrayList<Cell> cellList = DBUtils.getInstance().getCalendarCellByDate(
				this, Utils.getUser(this), periodInfo, date);

		// Clears the previous grid so every call rebuilds the month from scratch.
		calendarLayout.removeAllViews();

		boolean isBottom = false;
		for (int i = 0; i < rows; i++) {
			// isBottom marks the last row and isRight the last column; both flags are passed to
			// the cell view.
			if (i == rows - 1)
				isBottom = true;
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);

			boolean isRight = false;
			for (int j = 0; j < 7; j++) {
				if (j == 6)
					isRight = true;

				// day of month shown in this cell; outside 1..daysOfMonth means an empty cell
				int day;
				// Uses the same offset as allDays, so the first real day lands in the column after
				// the blanks. With beginWeekIndex 0 and first weekday 1: row 0, column 0 gives 0 +
				// 0 + 1 - 0 - 6 = -5 (blank), and column 6 gives 1.
				if (beginWeekIndex < Utils.getUser(this).getFirstDayOfWeek())
					day = i * 7 + j + 1 - beginWeekIndex
							- (7 - Utils.getUser(this).getFirstDayOfWeek());
				else
					day = i * 7 + j + 1 - beginWeekIndex
							+ Utils.getUser(this).getFirstDayOfWeek();
				Cell cell = null;
				// Blank cells keep a null Cell and get no id, tag or listeners, so they cannot be
				// selected.
				if (day > 0 && day <= daysOfMonth)
					cell = cellList.get(day - 1);
				CalendarCellView calendarCell = new CalendarCellView(this,
						Utils.getUser(this), cell, width, height);
				calendarCell.setOnTouchListener(this);
				calendarCell.setRight(isRight);
				calendarCell.setBottom(isBottom);

				if (day > 0 && day <= daysOfMonth) {
					// The view id equals the day, which lets later taps find the previous
					// selection with findViewById(lastDay).
					calendarCell.setId(day);
					calendarCell.setTag(cell);
					calendarCell.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"短按单元格", "");
							// A tap on the already selected cell does nothing; otherwise the
							// selection, the record list, lastDay and calendarDate all move to the
							// tapped day.
							if (lastDay != v.getId()) {
								CalendarCellView calendarCell = (CalendarCellView) findViewById(lastDay);
								calendarCell.setSelect(false);

								calendarCell = (CalendarCellView) v;
								calendarCell.setSelect(true);
								Cell cell = (Cell) v.getTag();
								updateView(cell);
								lastDay = v.getId();
								calendarDate = cell.getDate();
							}
						}
					});

					calendarCell
							.setOnLongClickListener(new View.OnLongClickListener() {
								public boolean onLongClick(View v) {
									GAUtils.sendEvent(CalendarActivity.this,
											"日历页面", "长按单元格", "");
									// A long press always moves the selection, even onto the same
									// cell, and then opens the action dialog for that day.
									CalendarCellView calendarCell = (CalendarCellView) findViewById(lastDay);
									calendarCell.setSelect(false);
									calendarCell = (CalendarCellView) v;
									calendarCell.setSelect(true);

									lastDay = v.getId();
									Cell cell = (Cell) v.getTag();
									updateView(cell);
									dialog(cell);
									// calendarDate is updated only after dialog() has returned,
									// but the dialog's actions run later, when the user picks one,
									// so they read the new date.
									calendarDate = cell.getDate();
									return true;
								}
							});
				} 

				layout.addView(calendarCell);
				// Restores the selection after every rebuild and fills the list with that day's
				// records.
				if (lastDay == day) {
					calendarCell.setSelect(true);
					updateView(cell);
				}

				// The today marker needs year and month to match as well, because day numbers
				// repeat in every month.
				if (calendar.get(Calendar.YEAR) == currentYear
						&& calendar.get(Calendar.MONTH) == currentMonth
						&& day == currentDay)
					calendarCell.setToday(true);
			}
			calendarLayout.addView(layout);
		}
	}

	private void updateView(Cell cell) {
		// Builds a fresh adapter over the cell's records on each selection instead of updating the
		// old one.
		recordAdapter = new RecordAdapter(this, cell.getLoveArray(),
				Utils.getUser(this));
		listView.setAdapter(recordAdapter);
		if (cell.getLoveArray().size() > 0) {
			helpLayout.setVisibility(View.GONE);
			ad_layout.setVisibility(View.GONE);
		} else {
			helpLayout.setVisibility(View.VISIBLE);

			// When the day has no records, the help view replaces the list, and the ad row shows
			// only on screens at least 800 pixels high.
			if (height >= 800)
				ad_layout.setVisibility(View.VISIBLE);
			else
				ad_layout.setVisibility(View.GONE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case EDITED:
			if (resultCode == RESULT_OK) {
				showCalendar(calendarDate);
			}
			break;
		}
	}

	private void updateCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(calendarDate);
		// Returning to the current month selects today. Any other month selects the day stored in
		// calendarDate, which is 1 after nextMonth or previousMonth and the picked day after the
		// date picker.
		if (calendar.get(Calendar.YEAR) == currentYear
				&& calendar.get(Calendar.MONTH) == currentMonth) {
			lastDay = currentDay;
		} else {
			lastDay = calendar.get(Calendar.DATE);
		}
		showCalendar(calendarDate);
		// Makes onCreateOptionsMenu run again, so the year-month title follows the new month.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_previous_month:
			GAUtils.sendEvent(this, "日历页面", "点击上一个月", "");
			previousMonth();
			break;
		case R.id.menu_date:
			GAUtils.sendEvent(this, "日历页面", "点击日期", "");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(calendarDate);
			final int startYear = calendar.get(Calendar.YEAR);
			final int startMonth = calendar.get(Calendar.MONTH);
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Callbacks within 2 seconds of the last accepted one are ignored.
							if (System.currentTimeMillis() - runTime > 2 * 1000) {
								runTime = System.currentTimeMillis();
								// Only a change of year or month redraws. Picking another day in
								// the month already shown changes nothing.
								if (startYear != year || startMonth != monthOfYear) {
									Calendar calendar = Calendar.getInstance();
									// Only year, month and day are set; the time of day from
									// getInstance stays.
									calendar.set(year, monthOfYear, dayOfMonth);
									calendarDate = calendar.getTimeInMillis();
									updateCalendar();
								}
							}
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DATE));
			dialog.show();
			break;
		case R.id.menu_next_month:
			GAUtils.sendEvent(this, "日历页面", "点击下一个月", "");
			nextMonth();
			break;
		}
		return true;
	}

	private void nextMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(calendarDate);
		// Moving to day 1 before adding a month makes the result the first of the target month.
		// For example, Jan 31 becomes Jan 1 and then Feb 1, and updateCalendar then selects day 1
		// unless the target is the current month.
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, 1);
		calendarDate = calendar.getTimeInMillis();
		updateCalendar();
	}

	private void previousMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(calendarDate);
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, -1);
		calendarDate = calendar.getTimeInMillis();
		updateCalendar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_calendar, menu);
		// Retitles the item at index 1 of menu_calendar with the shown year and month in the
		// user's date format.
		menu.getItem(1).setTitle(
				DateFormatUtils.getYM(this, calendarDate,
						Utils.getUser(this).getDateFormatIndex()));
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The choices depend on three things: whether the day is in the future, whether a period may
	 * start here, and whether the day is a recorded period start. Each listener's case numbers must match the
	 * positions in its own items array.
	 */
	private void dialog(final Cell cell) {
		// The future check comes first, so a future day gets only the toast and no dialog,
		// whatever its period state.
		if (cell.getDate() > System.currentTimeMillis()) {
			Toast.makeText(this, R.string.future_date_tip, Toast.LENGTH_LONG)
					.show();
			return;
		} else if (periodInfo.canInputPeriodStart(cell.getDate(), false)) {
			if (cell.getLoveArray().size() == 0) {
				String[] items = { getString(R.string.add_record),
						getString(R.string.period_start) };
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/添加记录", "");
							addRecord();
							break;
						case 1:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/添加经期", "");
							addPeriod(cell);
							break;
						}
					}
				});
				dialog.show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				String[] items = { getString(R.string.add_record),
						getString(R.string.delete_record),
						getString(R.string.period_start) };
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/添加记录", "");
							addRecord();
							break;
						case 1:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/删除记录", "");
							deleteCellRecord(cell);
							break;
						case 2:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/添加经期", "");
							addPeriod(cell);
							break;
						}
					}
				});
				dialog.show();
			}
		} else if (cell.getState() == PeriodInfo.PERIOD_START) {
			if (cell.getLoveArray().size() == 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				String[] items = { getString(R.string.add_record),
						getString(R.string.delete_period_start) };
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/添加记录", "");
							addRecord();
							break;
						case 1:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/删除经期", "");
							deletePeriod(cell);
							break;
						}
					}
				});
				dialog.show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				String[] items = { getString(R.string.add_record),
						getString(R.string.delete_record),
						getString(R.string.delete_period_start) };
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/添加记录", "");
							addRecord();
							break;
						case 1:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/删除记录", "");
							deleteCellRecord(cell);
							break;
						case 2:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/删除经期", "");
							deletePeriod(cell);
							break;
						}
					}
				});
				dialog.show();
			}
		} else {
			// Any other day offers only record actions.
			if (cell.getLoveArray().size() == 0) { 
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				String[] items = { getString(R.string.add_record) };
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/添加记录", "");
							addRecord();
							break;
						}
					}
				});
				dialog.show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				String[] items = { getString(R.string.add_record),
						getString(R.string.delete_record) };
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/添加记录", "");
							addRecord();
							break;
						case 1:
							GAUtils.sendEvent(CalendarActivity.this, "日历页面",
									"长按单元格/删除记录", "");
							deleteCellRecord(cell);
							break;
						}
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Appends a period that starts on the cell's day, saves the user settings, redraws with a new
	 * PeriodInfo so cell states are recomputed, then rechecks all reminders.
	 */
	private void addPeriod(Cell cell) {
		Period period = new Period();
		period.setStartDate(cell.getDate());
		Utils.getUser(this).getPeriodArray().add(period);
		DBUtils.getInstance().updateUserSettting(this, Utils.getUser(this));
		showCalendar(calendarDate);
		ReminderUtils.getInstance().checkAllReminder(this);
	}

	private void deletePeriod(Cell cell) {
		for (int i = 0; i < Utils.getUser(this).getPeriodArray().size(); i++) {
			Period period = Utils.getUser(this).getPeriodArray().get(i);
			// Matches by exact millisecond equality with the cell's date and removes only the
			// first match. If nothing matches, the settings are still saved and the grid redrawn.
			if (cell.getDate() == period.getStartDate()) {
				Utils.getUser(this).getPeriodArray().remove(i);
				break;
			}
		}
		DBUtils.getInstance().updateUserSettting(this, Utils.getUser(this));
		showCalendar(calendarDate);
		ReminderUtils.getInstance().checkAllReminder(this);
	}

	/**
	 * Combines the selected day with the current clock time. For example, with March shown,
	 * lastDay 14 and a current time of 21:05, RecordEditActivity receives March 14, 21:05.
	 */
	private void addRecord() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		Intent intent = new Intent(this, RecordEditActivity.class);
		calendar.setTimeInMillis(calendarDate);
		// lastDay rather than calendarDate's own day gives the day, so the selected cell decides
		// the date.
		calendar.set(Calendar.DATE, lastDay);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		intent.putExtra(RecordEditActivity.TIME, calendar.getTimeInMillis());
		startActivityForResult(intent, EDITED);
	}

	private void deleteCellRecord(final Cell cell) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(R.string.delete_all);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Deletes every record of the day one by one, then redraws once after the loop.
				for (int i = 0; i < cell.getLoveArray().size(); i++) {
					Love love = cell.getLoveArray().get(i);
					DBUtils.getInstance()
							.deleteLoveById(CalendarActivity.this, love.getId());
				}
				showCalendar(calendarDate);
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	/**
	 * Labels the weekday header to match the user's first weekday. Only 0 (Sunday first) and 1
	 * (Monday first) are handled; other values leave the layout's labels unchanged.
	 */
	private void changeOrderOfWeek() {
		switch (Utils.getUser(this).getFirstDayOfWeek()) {
		case 0:
			week[0].setText(R.string.sunday);
			week[1].setText(R.string.monday);
			week[2].setText(R.string.tuesday);
			week[3].setText(R.string.wednesday);
			week[4].setText(R.string.thursday);
			week[5].setText(R.string.friday);
			week[6].setText(R.string.saturday);
			break;
		case 1:
			week[0].setText(R.string.monday);
			week[1].setText(R.string.tuesday);
			week[2].setText(R.string.wednesday);
			week[3].setText(R.string.thursday);
			week[4].setText(R.string.friday);
			week[5].setText(R.string.saturday);
			week[6].setText(R.string.sunday);
			break;
		}
	}

	/**
	 * Sends every touch on the grid and its cells to the gesture detector, so horizontal swipes
	 * change the month. The detector's result is returned, and when the detector or the event is
	 * null, or an exception is thrown, the touch goes to super.onTouchEvent.
	 */
	public boolean onTouch(View view, MotionEvent me) {
		try {
			synchronized (this) {
				if (gDetector != null && me != null)
					return gDetector.onTouchEvent(me);
				else
					return super.onTouchEvent(me);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return super.onTouchEvent(me);
		}
	}
}
