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
import mobi.evmeria.lovetracker.obj.Pill;
import mobi.evmeria.lovetracker.obj.User;

/**
 * The user's pills that are not hidden, with a check for the selected ones. The item id is the
 * pill id.
 */
public class PillAdapter extends BaseAdapter {

    private Context context;
    private User user;
    private ArrayList<Pill> arrayList = new ArrayList<Pill>();

    public PillAdapter(Context context, User user) {
        this.context = context;
        this.user = user;
        update();
    }

    /**
     * Reads the visible pills again after an add, rename or delete.
     */
    public void update() {
        arrayList.clear();
        for (int i = 0; i < user.getPillArray().size(); i++) {
            Pill pill = user.getPillArray().get(i);
            if (!pill.isHide()) {
                arrayList.add(pill);
            }
        }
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
            convertView.findViewById(R.id.sub_title).setVisibility(View.GONE);
            convertView.findViewById(R.id.checkbox).setClickable(false);
        }
        Pill pill = arrayList.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(pill.getName());
        ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(pill.isSelect());
        return convertView;
    }
}
