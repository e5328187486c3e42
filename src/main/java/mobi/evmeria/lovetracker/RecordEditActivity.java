/*
 * Edits one record held in the love field. When the incoming id extra is nonzero, the record is
 * loaded from the database; otherwise a fresh one is built from the time and seconds extras. Each
 * row click either opens a dialog on this screen or starts a picker activity, whose result comes
 * back through onActivityResult and is written into love. The arrow buttons replace love with the
 * neighbouring stored record, or with a blank record one day away. Leaving through the back key or
 * the home button calls save, which inserts, updates or discards the record and then finishes.
 */
package mobi.evmeria.lovetracker;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.midedor.baselib.utils.DateFormatUtils;

import java.util.Calendar;

import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.obj.Pill;
import mobi.evmeria.lovetracker.obj.Place;
import mobi.evmeria.lovetracker.setting.NoteActivity;
import mobi.evmeria.lovetracker.setting.PlaceActivity;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.Utils;

public class RecordEditActivity extends ParentActivity implements View.OnClickListener{
	/**
	 * Intent extra keys read in onCreate; a nonzero ID means an existing stored record is edited.
	 */
	public static String ID = "_id";
	public static String TIME = "time";
	public static String SECONDS = "seconds";
	/**
	 * Zero means the record is not stored yet; init and save both branch on it.
	 */
	private long id;
	/**
	 * Together with seconds, this seeds a new record, and it is the reference time for the
	 * arrow-button neighbour lookups.
	 */
	private long startTime;
	private int seconds;
	private Love love;
	private RatingBar rateBar;
	private LinearLayout ad_layout;
	
	private ImageButton timeLeft;
	private RelativeLayout timeLayout;
	private TextView timeText;
	private ImageButton timeRight;
	private RelativeLayout durationLayout;
	private TextView duration;
	private LinearLayout placeLayout;
	private TextView place;
	private LinearLayout positionLayout;
	private TextView position;
	private LinearLayout typeLayout;
	private TextView type;
	private LinearLayout pillLayout;
	private TextView pill;
	private RelativeLayout condomLayout;
	private CheckBox condomCheckbox;
	private LinearLayout noteLayout;
	private TextView note;
	
	/**
	 * Request codes that onActivityResult uses to tell which picker replied.
	 */
	private final int REQUEST_PLACE = 0;
	private final int REQUEST_POSITION = 1;
	private final int REQUEST_TYPE = 2;
	private final int REQUEST_PILL = 3;
	private final int REQUEST_NOTE = 4;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_edit);
		GAUtils.sendView(this, "详情页面");
		
		ad_layout = (LinearLayout)findViewById(R.id.ad_layout);
		timeLayout = (RelativeLayout)findViewById(R.id.time_layout);
		timeText = (TextView)findViewById(R.id.time);
		timeLeft = (ImageButton)findViewById(R.id.time_left);
		timeRight = (ImageButton)findViewById(R.id.time_right);
		durationLayout = (RelativeLayout)findViewById(R.id.duration_layout);
		duration = (TextView)findViewById(R.id.duration);
		placeLayout = (LinearLayout)findViewById(R.id.place_layout);
		place = (TextView)findViewById(R.id.place);
		positionLayout = (LinearLayout)findViewById(R.id.position_layout);
		position = (TextView)findViewById(R.id.position);
		typeLayout = (LinearLayout)findViewById(R.id.type_layout);
		type = (TextView)findViewById(R.id.type);
		pillLayout = (LinearLayout)findViewById(R.id.pill_layout);
		pill = (TextView)findViewById(R.id.pill);
		condomLayout = (RelativeLayout)findViewById(R.id.condom_layout);
		condomCheckbox = (CheckBox)findViewById(R.id.condom_checkbox);
		rateBar = (RatingBar)findViewById(R.id.rate);
		noteLayout = (LinearLayout)findViewById(R.id.note_layout);
		note = (TextView)findViewById(R.id.note);
		
		timeLayout.setOnClickListener(this);
		timeLeft.setOnClickListener(this);
		timeRight.setOnClickListener(this);
		durationLayout.setOnClickListener(this);
		placeLayout.setOnClickListener(this);
		positionLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		pillLayout.setOnClickListener(this);
		condomLayout.setOnClickListener(this);
		noteLayout.setOnClickListener(this);
		
		
		// A missing id or seconds extra defaults to 0, and a missing time extra defaults to now,
		// giving a new record with no duration.
		id = getIntent().getLongExtra(ID, 0);
		startTime = getIntent().getLongExtra(TIME, System.currentTimeMillis());
		seconds = getIntent().getIntExtra(SECONDS, 0);
		
		// Runs only after the three fields are read, because init branches on id.
		init();
	}
	@Override
	public void onResume(){
		super.onResume();
		AdUtils.setAdView(this,ad_layout);
		
	}

	/**
	 * Replaces love and refreshes every view from it. The arrow buttons call it again after
	 * changing id and startTime, so edits made to the previous love object and not yet saved are
	 * dropped.
	 */
	private void init(){
		
		if(id == 0){
			love = new Love();
			love.setUid(Utils.getUser(this).getId());
			love.setStartTime(startTime);
			love.setSeconds(seconds);
			
			getSupportActionBar().setTitle(R.string.add);
			
		}else{
			love = DBUtils.getInstance().getLoveById(this, id);

			// Overwrites the fields from the stored record so later arrow lookups measure from
			// this record's own time.
			startTime = love.getStartTime();
			seconds = love.getSeconds();
			
			getSupportActionBar().setTitle(R.string.edit);
		}
		
		timeText.setText(DateFormatUtils.getYMDHM(RecordEditActivity.this, love.getStartTime(), Utils.getUser(this).getDateFormatIndex()));

		
		duration.setText(Utils.secToTime(love.getSeconds()));
		place.setText(Place.getPlaceStr(this, love, Utils.getUser(this), Place.PLACE));
		position.setText(Place.getPlaceStr(this, love, Utils.getUser(this), Place.POSITION));
		type.setText(Place.getPlaceStr(this, love, Utils.getUser(this), Place.TYPE));
		pill.setText(Pill.getPillStr(love,Utils.getUser(this)));
		condomCheckbox.setChecked(love.isHaveCondom());
		rateBar.setRating(love.getRate());
		note.setText(love.getNote());
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_layout:
			// Seeded from the record's time so both pickers open on the current value.
			final Calendar calendar =  Calendar.getInstance();
			calendar.setTimeInMillis(love.getStartTime());
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.set);
			LayoutInflater factory = LayoutInflater.from(this);
			final View view = factory.inflate(R.layout.set_time_layout, null);
			final TimePicker timePicker = (TimePicker)view.findViewById(R.id.timePicker);
			final DatePicker datePicker = (DatePicker)view.findViewById(R.id.datePicker);
			timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 兼容4.0以下机型
				datePicker.setMaxDate(Utils.getTodayZero()+Utils.getOneDay());
			}
			dialog.setView(view);
			dialog.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// A fresh calendar with seconds and milliseconds zeroed, so the stored time is
					// a whole minute.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, datePicker.getYear());
					calendar.set(Calendar.MONTH, datePicker.getMonth());
					calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
					calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					love.setStartTime(calendar.getTimeInMillis());
					timeText.setText(DateFormatUtils.getYMDHM(RecordEditActivity.this, love.getStartTime(), Utils.getUser(RecordEditActivity.this).getDateFormatIndex()));
				}
			});
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
			break;
		case R.id.time_left:
			// Asks the database for a stored record of this user relative to startTime; 0 means
			// none was found. In that case a blank record is placed one day earlier at the current
			// clock time, e.g. startTime day D 22:15 and now 09:40 gives day D-1 09:40.
			id = DBUtils.getInstance().getLeftId(this, Utils.getUser(this).getId(), startTime);
			if(id == 0){
				Calendar calendarLeft = Calendar.getInstance();
				calendarLeft.setTimeInMillis(System.currentTimeMillis());
				int hour = calendarLeft.get(Calendar.HOUR_OF_DAY);
				int minute = calendarLeft.get(Calendar.MINUTE);
				calendarLeft.setTimeInMillis(startTime);
				calendarLeft.add(Calendar.DAY_OF_YEAR, -1);
				calendarLeft.set(Calendar.HOUR_OF_DAY,hour);
				calendarLeft.set(Calendar.MINUTE, minute);
				
				startTime = calendarLeft.getTimeInMillis();
				// The blank record starts with no duration.
				seconds = 0;
			}
			init();
			break;
		case R.id.time_right:
			// Mirror of time_left, one day later.
			id = DBUtils.getInstance().getRightId(this, Utils.getUser(this).getId(), startTime);
			if(id == 0){
				Calendar calendarRight = Calendar.getInstance();
				calendarRight.setTimeInMillis(System.currentTimeMillis());
				int hour = calendarRight.get(Calendar.HOUR_OF_DAY);
				int minute = calendarRight.get(Calendar.MINUTE);
				calendarRight.setTimeInMillis(startTime);
				calendarRight.add(Calendar.DAY_OF_YEAR, 1);
				calendarRight.set(Calendar.HOUR_OF_DAY,hour);
				calendarRight.set(Calendar.MINUTE, minute);
				// A blank record later than now is refused with a toast, and the method returns
				// before init, so the displayed record stays on screen.
				if(calendarRight.getTimeInMillis() > System.currentTimeMillis()){
					Toast.makeText(this, R.string.future_date_tip, Toast.LENGTH_LONG).show();
					return;
				}
				startTime = calendarRight.getTimeInMillis();
				seconds = 0;
			}
			init();
			break;
		case R.id.duration_layout:
			int hour;
			int minute;
			// A zero duration opens the picker at 0:30. Otherwise the seconds are split into hours
			// and minutes, e.g. 5400 s gives 90 min, which is 1 h 30 min; leftover seconds under a
			// minute are dropped.
			if(love.getSeconds() == 0){
				hour = 0;
				minute = 30;
			}else{
				minute = love.getSeconds()/60;
				if(minute >= 60){
					hour = minute/60;
					minute = minute%60;
				}else{
					hour = 0;
				}
			}
			// A 24-hour time picker is used as a duration picker, and the result is converted back
			// to seconds, e.g. 1:30 gives 5400.
			TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					love.setSeconds((hourOfDay*60*60 + minute*60));
					duration.setText(Utils.secToTime(love.getSeconds()));
				}
			}, hour, minute, true);
			
			tpd.setTitle(R.string.set);
			tpd.show();
			
			break;
		case R.id.place_layout:
			// Place, position and type all use PlaceActivity. MODEL tells it which list to show,
			// and SELECT_VALUE passes the current choice. The request code sends the reply to the
			// matching case.
			Intent intent = new Intent(RecordEditActivity.this,PlaceActivity.class);
			intent.putExtra(PlaceActivity.MODEL, Place.PLACE);
			intent.putExtra(PlaceActivity.SELECT_VALUE, love.getPlace());
			startActivityForResult(intent, REQUEST_PLACE);
			
			break;
		case R.id.position_layout:
			intent = new Intent(RecordEditActivity.this,PlaceActivity.class);
			intent.putExtra(PlaceActivity.MODEL, Place.POSITION);
			intent.putExtra(PlaceActivity.SELECT_VALUE, love.getPosition());
			startActivityForResult(intent, REQUEST_POSITION);
			break;
		case R.id.type_layout:
			intent = new Intent(RecordEditActivity.this,PlaceActivity.class);
			intent.putExtra(PlaceActivity.MODEL, Place.TYPE);
			intent.putExtra(PlaceActivity.SELECT_VALUE, love.getType());
			startActivityForResult(intent, REQUEST_TYPE);
			break;
		case R.id.pill_layout:
			// The pill and note screens use the plain keys "pill" and "note", which
			// onActivityResult reads back.
			intent = new Intent(RecordEditActivity.this,PillActivity.class);
			intent.putExtra("pill", love.getPill());
			startActivityForResult(intent, REQUEST_PILL);
			break;
		case R.id.condom_layout:
			// The whole row toggles the checkbox, and the new state is copied into love straight
			// away.
			condomCheckbox.setChecked(!condomCheckbox.isChecked());
			love.setHaveCondom(condomCheckbox.isChecked());
			break;
		case R.id.note_layout:
			intent = new Intent(this,NoteActivity.class);
			intent.putExtra("note", love.getNote());
			startActivityForResult(intent, REQUEST_NOTE);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Writes love to the database and closes the screen, reporting RESULT_OK to the caller.
	 */
	private void save(){
		// The rating is only read from the widget here, so it must be copied before the record is
		// checked or stored.
		love.setRate(rateBar.getRating());
		love.setHaveCondom(condomCheckbox.isChecked());
		
		if(id == 0){
			// A new record in which every field still has its empty value is closed without insert
			// and without RESULT_OK, so no blank rows are stored.
			if(love.getSeconds() == 0 && 
					Place.getPlaceStr(this, love, Utils.getUser(this), Place.PLACE).equals("") && 
					Place.getPlaceStr(this, love, Utils.getUser(this), Place.POSITION).equals("") && 
					Place.getPlaceStr(this, love, Utils.getUser(this), Place.TYPE).equals("") &&
					Pill.getPillStr(love,Utils.getUser(this)).equals("") && 
					!love.isHaveCondom() && 
					love.getRate() == 0 && 
					love.getNote().equals("")){
				finish();
				return;
			}
			
			DBUtils.getInstance().insertLove(this,love);
			
			
		}else{
			DBUtils.getInstance().updateLove(this,love);
		}
		// Reached only after an insert or update, letting the caller know data changed.
		this.setResult(RESULT_OK);
		this.finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			save();
			break;

		default:
			break;
		}
		
		// Returning true for every item marks unhandled items as consumed too.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken over so that leaving always goes through save, which does the
		// finish itself.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			save();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PLACE:
			if(resultCode == RESULT_OK && data != null){
				// Concatenating with "" keeps the value a String; a missing extra becomes the text
				// "null". The label is then rebuilt from the updated record.
				love.setPlace(data.getStringExtra(PlaceActivity.SELECT_VALUE)+"");
				place.setText(Place.getPlaceStr(RecordEditActivity.this, love, Utils.getUser(this), Place.PLACE));
			}
			break;
		case REQUEST_POSITION:
			if(resultCode == RESULT_OK && data != null){
				love.setPosition(data.getStringExtra(PlaceActivity.SELECT_VALUE)+"");
				position.setText(Place.getPlaceStr(RecordEditActivity.this, love, Utils.getUser(this), Place.POSITION));
			}
			break;
		case REQUEST_TYPE:
			if(resultCode == RESULT_OK && data != null){
				love.setType(data.getStringExtra(PlaceActivity.SELECT_VALUE)+"");
				type.setText(Place.getPlaceStr(RecordEditActivity.this, love, Utils.getUser(this), Place.TYPE));
			}
			break;
		case REQUEST_PILL:
			if(resultCode == RESULT_OK && data != null){
				// Reads the same "pill" key that was sent to PillActivity.
				love.setPill(data.getStringExtra("pill")+"");
				pill.setText(Pill.getPillStr(love,Utils.getUser(this)));
			}
			break;
		case REQUEST_NOTE:
			if(resultCode == RESULT_OK && data != null){
				// The note view shows the raw note text rather than a formatted label.
				love.setNote(data.getStringExtra("note")+"");
				note.setText(love.getNote());
			}
			break;
		default:
			break;
		}
	}
	
}
