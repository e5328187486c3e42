/*
 * Lets the user mark any number of entries in one of three lists (places, positions or types,
 * chosen by the MODEL extra) and hands the marks back to the caller. initData merges the user's
 * stored list with the built-in defaults and marks the ids passed in SELECT_VALUE. Taps toggle
 * marks and long presses rename an entry. Home or Back returns the marked ids as a JSON array and
 * finishes. onPause writes the whole list back to the user's settings and saves it to the
 * database, including names and any defaults that were added.
 */
package mobi.evmeria.lovetracker.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.midedor.baselib.utils.BaseUtils;

import java.util.ArrayList;
import java.util.Vector;

import mobi.evmeria.lovetracker.ParentActivity;
import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.adapter.DefaultValue;
import mobi.evmeria.lovetracker.adapter.PlaceAdapter;
import mobi.evmeria.lovetracker.obj.Place;
import mobi.evmeria.lovetracker.utils.AdUtils;
import mobi.evmeria.lovetracker.utils.DBUtils;
import mobi.evmeria.lovetracker.utils.GAUtils;
import mobi.evmeria.lovetracker.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体位,位置,类型
 */
public class PlaceActivity extends ParentActivity {

	/**
	 * Intent extra: Place.PLACE, Place.POSITION or Place.TYPE.
	 */
	public static final String MODEL = "model";
	/**
	 * Holds a JSON array of objects such as {"id":3}. It is read on entry to preselect entries and
	 * written back as the result, holding only the marked ids.
	 */
	public static final String SELECT_VALUE = "selectValue";

	private LinearLayout ad_layout;
	private ListView listView;

	/**
	 * Shared by the adapter, the click handlers, save and onPause; a list-view position indexes
	 * straight into it.
	 */
	private ArrayList<Place> arrayList;
	private PlaceAdapter placeAdapter;
	/**
	 * One of Place.PLACE, Place.POSITION or Place.TYPE. It picks the title, the defaults, which
	 * user list is read and written, and how names are resolved.
	 */
	private int model;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place);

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
		model = getIntent().getIntExtra(MODEL, 0);
		String selectValue = getIntent().getStringExtra(SELECT_VALUE) + "";

		// Ids the caller marked; an object without "id" contributes -1. A parse error is caught,
		// keeping only the ids read before it.
		Vector<Long> selectVector = new Vector<Long>();
		if (!selectValue.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(selectValue);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempObj = jsonArray.getJSONObject(i);
					selectVector.add(tempObj.optLong("id", -1));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Starts as every built-in id for this model. Ids already in the stored list are removed
		// below, so what remains are defaults the user list lacks.
		Vector<Long> defaultVector = new Vector<Long>();
		switch (model) {
		case Place.PLACE:
			GAUtils.sendView(this, "做爱地点页面");
			this.getSupportActionBar().setTitle(R.string.place);
			for (Long key : DefaultValue.getDefaultPlaceMap().keySet()) {
				defaultVector.add(key);
			}
			arrayList = Utils.getUser(this).getPlaceArray();
			break;
		case Place.POSITION:
			GAUtils.sendView(this, "做爱体位页面");
			this.getSupportActionBar().setTitle(R.string.style);
			for (Long key : DefaultValue.getDefaultPositionMap().keySet()) {
				defaultVector.add(key);
			}
			arrayList = Utils.getUser(this).getPositionArray();
			break;
		case Place.TYPE:
			GAUtils.sendView(this, "做爱类型页面");
			this.getSupportActionBar().setTitle(R.string.type);
			for (Long key : DefaultValue.getDefaultTypeMap().keySet()) {
				defaultVector.add(key);
			}
			arrayList = Utils.getUser(this).getTypeArray();
			break;
		}

		for (int i = 0; i < arrayList.size(); i++) {
			Place place = arrayList.get(i);
			// Stored flags are cleared so only the caller's ids count. For example, with stored
			// ids 1 and 2 and SELECT_VALUE [{"id":2}], only entry 2 ends up marked.
			place.setSelect(false);
			if (defaultVector.contains(place.getId())) {
				// Explicit boxing makes this remove the value rather than an element at that
				// index.
				defaultVector.remove(Long.valueOf(place.getId()));
			}

			if (selectVector.contains(place.getId())) {
				place.setSelect(true);
			}
		}

		// Missing defaults are appended after the stored entries as new entries that carry only an
		// id.
		for (int i = 0; i < defaultVector.size(); i++) {
			Place place = new Place();
			place.setId(defaultVector.get(i));
			if (selectVector.contains(place.getId())) {
				place.setSelect(true);
			}
			arrayList.add(place);
		}

		placeAdapter = new PlaceAdapter(this, arrayList, model);
		listView.setAdapter(placeAdapter);
	}

	public void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Place place = arrayList.get(position);
				place.setSelect(!place.isSelect());

				placeAdapter.notifyDataSetChanged();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				GAUtils.sendView(PlaceActivity.this, "体位/位置/类型/重命名");
				rename(position);
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});
	}

	/**
	 * Collects marked ids in list order in the format initData reads. For example, entries 2 and 5
	 * marked gives [{"id":2},{"id":5}], which is returned with RESULT_OK.
	 */
	private void save() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < arrayList.size(); i++) {
				Place place = arrayList.get(i);
				if (place.isSelect()) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("id", place.getId());
					jsonArray.put(jsonObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.putExtra(SELECT_VALUE, jsonArray.toString());
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			save();
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean results;
		// Back is consumed so that leaving this way always returns the selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			save();
			results = true;
		} else {
			results = super.onKeyDown(keyCode, event);
		}
		return results;
	}

	/**
	 * Also runs after save finishes the activity, so appended defaults and custom names are kept
	 * for the user.
	 */
	public void onPause() {
		super.onPause();
		switch (model) {
		case Place.PLACE:
			Utils.getUser(this).setPlaceArray(arrayList);
			break;
		case Place.POSITION:
			Utils.getUser(this).setPositionArray(arrayList);
			break;
		case Place.TYPE:
			Utils.getUser(this).setTypeArray(arrayList);
			break;
		}
		DBUtils.getInstance().updateUserSettting(this, Utils.getUser(this));
	}

	private void rename(final int position) {
		final Place place = arrayList.get(position);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.rename);

		final EditText editText = new EditText(this);
		editText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.setText(place.getName(this, model));
		// The whole current name is preselected so typing replaces it.
		editText.setSelection(0, place.getName(this, model).length());
		dialog.setView(editText);

		dialog.setPositiveButton(R.string.rename,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseUtils.dismissKeyBorad(PlaceActivity.this, editText);
						String rename = editText.getText().toString().trim();
						// An empty name reopens the dialog for the same entry instead of clearing
						// the name.
						if (rename.equals("")) {
							rename(position);
						} else if (isExist(rename)) {
							Toast.makeText(
									PlaceActivity.this,
									PlaceActivity.this.getString(R.string.has_exist,
											rename), Toast.LENGTH_LONG).show();
						} else {
							place.setCustomName(rename);
							placeAdapter.update();
						}
					}
				});

		dialog.setNeutralButton(R.string.cancel, null);
		dialog.show();

		BaseUtils.rejectKeyborad(PlaceActivity.this);
	}

	/**
	 * Case-sensitive exact match against each entry's displayed name for the current model; stops
	 * at the first hit.
	 */
	private boolean isExist(String name) {
		boolean result = false;
		for (int i = 0; i < arrayList.size(); i++) {
			Place place = arrayList.get(i);
			if (place.getName(this, model).equals(name)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
