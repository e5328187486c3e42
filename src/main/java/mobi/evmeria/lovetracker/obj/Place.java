/*
 * Describes one selectable place, position or type, picked by the model constant, with an id, an
 * optional custom name and a hidden flag. A record stores its selections as a JSON array of
 * objects with an id. getPlaceArrayList matches those ids against the user's list for the model
 * and returns display names, and getPlaceStr joins them with commas. Ids up to the size of
 * DefaultValue's map for the model are built-in entries, whose text comes from a string resource
 * unless a custom name overrides it.
 */
package mobi.evmeria.lovetracker.obj;

import android.content.Context;

import java.util.ArrayList;
import java.util.Vector;

import mobi.evmeria.lovetracker.adapter.DefaultValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place {
    public static final int PLACE = 0;
    public static final int POSITION = 1;
    public static final int TYPE = 2;

    private long id;
    private String customName = "";
    private boolean isHide;

    private boolean isSelect;//do not write to file

    public static String getPlaceStr(Context context, Love love, User user, int model) {
        String str = "";
        ArrayList<String> arrayList = getPlaceArrayList(context, love, user, model);
        for (int i = 0; i < arrayList.size(); i++) {
            str += arrayList.get(i) + ", ";
        }

        // This is the same trailing-separator trim as Pill.getPillStr, so "a, b, " becomes "a, b".
        if (str.endsWith(", ")) {
            str = str.substring(0, str.lastIndexOf(","));
        }

        return str;
    }

    /**
     * It returns names rather than Place objects, with built-in names already resolved through the
     * given context.
     */
    public static ArrayList<String> getPlaceArrayList(Context context, Love love, User user, int model) {
        ArrayList<String> placeArray = new ArrayList<String>();

        String selectValue = "";
        ArrayList<Place> arrayList = new ArrayList<Place>();
        // A model other than the three constants leaves both the selection and the list empty, so
        // the result is an empty list.
        switch (model) {
            case PLACE:
                selectValue = love.getPlace();
                arrayList = user.getPlaceArray();
                break;
            case POSITION:
                selectValue = love.getPosition();
                arrayList = user.getPositionArray();
                break;
            case TYPE:
                selectValue = love.getType();
                arrayList = user.getTypeArray();
                break;
        }

        Vector<Long> selectVector = new Vector<Long>();
        // A null, empty or malformed selection string selects nothing, and an entry without an id
        // maps to -1.
        if (!(selectValue == null || selectValue.equals(""))) {
            try {
                JSONArray jsonArray = new JSONArray(selectValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    selectVector.add(jsonArray.getJSONObject(i).optLong("id", -1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Results keep the order of the user's list, and the hidden flag is not checked, so a
        // hidden entry appears when its id is selected.
        for (int j = 0; j < arrayList.size(); j++) {

            Place place = arrayList.get(j);
            if (selectVector.contains(place.getId())) {
                placeArray.add(place.getName(context, model));
            }
        }

        return placeArray;
    }


    public String getName(Context context, int model) {
        String str = "";
        switch (model) {
            case PLACE:
                // With a default map of 5 entries, id 7 counts as custom and shows its custom
                // name. Id 3 with an empty custom name shows the string resource of map entry 3.
                if (getId() > DefaultValue.getDefaultPlaceMap().size()) {
                    str = getCustomName();
                } else {
                    if (getCustomName().equals("")) {
                        str = context.getString(DefaultValue.getDefaultPlaceMap().get(getId()).getStringId());
                    } else {
                        str = getCustomName();
                    }
                }
                break;
            case POSITION:
                if (getId() > DefaultValue.getDefaultPositionMap().size()) {
                    str = getCustomName();
                } else {
                    if (getCustomName().equals("")) {
                        str = context.getString(DefaultValue.getDefaultPositionMap().get(getId()).getStringId());
                    } else {
                        str = getCustomName();
                    }
                }
                break;
            case TYPE:
                if (getId() > DefaultValue.getDefaultTypeMap().size()) {
                    str = getCustomName();
                } else {
                    if (getCustomName().equals("")) {
                        str = context.getString(DefaultValue.getDefaultTypeMap().get(getId()).getStringId());
                    } else {
                        str = getCustomName();
                    }
                }
                break;
        }

        return str;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean isHide) {
        this.isHide = isHide;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Missing keys fall back to id 0, no custom name and visible, and the selection flag is not
     * read.
     */
    public void parseJson(JSONObject jsonObj) {
        setId(jsonObj.optLong("id", 0));
        setCustomName(jsonObj.optString("customName", ""));
        setHide(jsonObj.optBoolean("isHide", false));
    }

    public JSONObject toJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", getId());
            jsonObj.put("customName", getCustomName());
            jsonObj.put("isHide", isHide());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }
}
