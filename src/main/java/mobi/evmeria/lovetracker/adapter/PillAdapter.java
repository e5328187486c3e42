package mobi.evmeria.lovetracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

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
        Pill pill = arrayList.get(position);
        return PlaceAdapter.getCheckRow(context, convertView, pill.getName(), pill.isSelect());
    }
}
