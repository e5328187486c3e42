package mobi.evmeria.lovetracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.obj.Place;

/**
 * Place, position or type list: each entry's name, with a check for the selected ones.
 */
public class PlaceAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Place> arrayList;
    private int model;

    public PlaceAdapter(Context context, ArrayList<Place> arrayList, int model) {
        this.context = context;
        this.arrayList = arrayList;
        this.model = model;
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return arrayList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Place place = arrayList.get(position);
        return getCheckRow(context, convertView, place.getName(context, model), place.isSelect());
    }

    /**
     * A setting_item row with a name and a check; PillAdapter's rows are the same.
     */
    static View getCheckRow(Context context, View convertView, String name, boolean isSelect) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
            convertView.findViewById(R.id.sub_title).setVisibility(View.GONE);
            // The row takes the click, so the check only shows the selection.
            convertView.findViewById(R.id.checkbox).setClickable(false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(name);
        ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(isSelect);
        return convertView;
    }
}
