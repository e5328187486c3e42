/*
 * Feeds a list widget with one row per Love entry, filling date, duration, rating, condom icon,
 * place, type, position, pill and note from the entry and the user's settings. Rows are recycled
 * through a ViewHolder stored as the view's tag. Each optional text line is hidden when its string
 * is empty, and shown lines are built by getText as a plain title followed by coloured content.
 */
package mobi.evmeria.lovetracker.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midedor.baselib.utils.DateFormatUtils;

import java.util.ArrayList;

import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.obj.Love;
import mobi.evmeria.lovetracker.obj.Pill;
import mobi.evmeria.lovetracker.obj.Place;
import mobi.evmeria.lovetracker.obj.User;
import mobi.evmeria.lovetracker.utils.Utils;

public class RecordAdapter extends BaseAdapter {
	private ArrayList<Love> arrayList;
	private Context context;
	private User user;
	
	public RecordAdapter(Context context, ArrayList<Love> arrayList,User user) {
		this.context = context;
		this.arrayList = arrayList;
		this.user = user;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the record's own id, so item ids follow the data rather than the row position.
		return arrayList.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views looked up once, while a recycled row reuses
		// the holder saved in its tag. Because of that, every field below must be set on each
		// call, or values from an earlier entry would stay visible.
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.history_detial_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.minutes = (TextView) view.findViewById(R.id.minutes);
			holder.place = (TextView) view.findViewById(R.id.place);
			holder.style = (TextView) view.findViewById(R.id.style);
			holder.type = (TextView) view.findViewById(R.id.type);
			holder.pill = (TextView) view.findViewById(R.id.pill);
			holder.condom = (ImageView) view.findViewById(R.id.condom);
			holder.rate = (RatingBar) view.findViewById(R.id.rate);
			holder.note = (TextView) view.findViewById(R.id.note);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		Love entity = arrayList.get(position);
		holder.rate.setRating(entity.getRate());
		holder.minutes.setText(Utils.secToTime(entity.getSeconds()));
		// Visibility is set in both branches because the view may be recycled from a row in the
		// other state.
		if(entity.isHaveCondom()){
			holder.condom.setVisibility(View.VISIBLE);
		}else{
			holder.condom.setVisibility(View.GONE);
		}
		holder.date.setText(DateFormatUtils.getHourMinute(context, entity.getStartTime()));
		// An empty result hides the row.
		String place = Place.getPlaceStr(context, entity, user, Place.PLACE);
		if (place.equals("")) {
			holder.place.setVisibility(View.GONE);
		} else {
			holder.place.setVisibility(View.VISIBLE);
			holder.place.setText(getText(context.getString(R.string.place), place));
		}
		String type = Place.getPlaceStr(context, entity, user, Place.TYPE);
		if (type.equals("")) {
			holder.type.setVisibility(View.GONE);
		} else {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setText(getText(context.getString(R.string.type), type));
		}

		String style = Place.getPlaceStr(context, entity, user, Place.POSITION);
		if (style.equals("")) {
			holder.style.setVisibility(View.GONE);
		} else {
			holder.style.setVisibility(View.VISIBLE);
			holder.style.setText(getText(context.getString(R.string.style), style));
		}
		String pill = Pill.getPillStr(entity, user);
		if(pill.equals("")){
			holder.pill.setVisibility(View.GONE);
		}else{
			holder.pill.setVisibility(View.VISIBLE);
			holder.pill.setText(getText(context.getString(R.string.contraceptive_pill), pill));
		}
		// The note is hidden when it is empty or only whitespace, and getNote must not return null
		// here; the text that is shown keeps the untrimmed note.
		if(entity.getNote().trim().equals("")){
			holder.note.setVisibility(View.GONE);
		}else{
			holder.note.setVisibility(View.VISIBLE);
			holder.note.setText(getText(context.getString(R.string.note), entity.getNote()));
		}
		return view;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView pill;
		TextView date;
		RatingBar rate;
		TextView place;
		TextView style;
		TextView type;
		ImageView condom;
		TextView minutes;
		TextView note;
	}
	
	/**
	 * Colours only the content after the "title: " prefix. For title "Place" and content "Car",
	 * the text is "Place: Car" and the span covers "Car" from index 7 to 10. The
	 * exclusive-exclusive flag means text inserted later at either edge of the span is not
	 * coloured.
	 */
	private SpannableStringBuilder getText(String title,String content){
		String sb = title+": ";
		SpannableStringBuilder style=new SpannableStringBuilder(sb+content);
		style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.actionbar_backg_color)),sb.length(),(sb+content).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return style;
	}
}
