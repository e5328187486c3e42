/*
 * Binds a list of Setting objects to the rows of a settings list and reuses row views through a
 * ViewHolder kept in each view's tag. A row shows a title from a string resource, an optional
 * subtitle, an optional checkbox and an optional red dot beside the title. Tapping a checkbox
 * flips the Setting's check flag and redraws the list. It then copies the new state onto the
 * matching reminder of the user from Utils.getUser, picked by the row's title resource id.
 */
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
import mobi.evmeria.lovetracker.obj.Setting;
import mobi.evmeria.lovetracker.utils.Utils;

public class SettingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Setting> arrayList;

    public SettingAdapter(Context context, ArrayList<Setting> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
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
        // The title's string resource id doubles as the row id, and the checkbox handler below
        // uses the same id to pick a reminder.
        return arrayList.get(position).getTitleId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A row is inflated only when the list has no recycled view to offer. Recycled rows carry
        // their ViewHolder in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Setting setting = arrayList.get(position);

        if (setting.isHasCheck()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        viewHolder.checkBox.setChecked(setting.isCheck());
        // A new listener is attached on every bind because a recycled view would otherwise keep a
        // listener tied to an earlier row's Setting.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setting.setCheck(!setting.isCheck());
                notifyDataSetChanged();
                // Only the three reminder titles touch the user, and any other checkbox row
                // changes just its Setting.
                switch (setting.getTitleId()) {
                    case R.string.period_reminder:
                        Utils.getUser(context).getPeriodReminder().setOpen(setting.isCheck());
                        break;
                    case R.string.ovulation_reminder:
                        Utils.getUser(context).getOvulationReminder().setOpen(setting.isCheck());
                        break;
                    case R.string.pregnancy_chance_high_risk_reminder:
                        Utils.getUser(context).getPregnancyChanceReminder().setOpen(setting.isCheck());
                        break;
                }
            }
        });

        viewHolder.title.setText(setting.getTitleId());

        // The dot shows only when the row has one and it has not been seen yet, with padding 4
        // between dot and text. Every other case clears both, so a recycled row drops an old dot.
        if(setting.isHasRedDot()) {
            if(setting.isHasSeenRedDot()) {
                viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.title.setCompoundDrawablePadding(0);
            } else {
                viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_red_dot, 0);
                viewHolder.title.setCompoundDrawablePadding(4);
            }
        } else {
            viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.title.setCompoundDrawablePadding(0);
        }

        // An empty subtitle hides its view, so the row shows the title alone.
        if (setting.getSubTitle().equals("")) {
            viewHolder.subTitle.setVisibility(View.GONE);
        } else {
            viewHolder.subTitle.setVisibility(View.VISIBLE);
        }
        viewHolder.subTitle.setText(setting.getSubTitle());
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView subTitle;
        CheckBox checkBox;
    }
}
