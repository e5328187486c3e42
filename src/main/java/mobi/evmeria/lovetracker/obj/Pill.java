/*
 * Describes one user-defined pill whose id, name and hidden flag are serialized to JSON. It also
 * carries a selection flag that toJsonObj never writes. The static getPillStr turns a record's
 * stored pill selection into a comma-separated list of names taken from the user's pill list.
 */
package mobi.evmeria.lovetracker.obj;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pill {

    private long id;
    private String name;

    private boolean isHide;
    private boolean isSelect;

    public static String getPillStr(Love love, User user) {
        String str = "";

        Vector<Long> selectVector = new Vector<Long>();
        if (!love.getPill().equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(love.getPill());
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An entry without an id becomes -1. If an element is not an object, parsing
                    // stops there and keeps the ids already read.
                    selectVector.add(jsonArray.getJSONObject(i).optLong("id", -1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Names follow the order of the user's pill list, not the stored order, and stored ids
        // absent from that list are skipped.
        for (int i = 0; i < user.getPillArray().size(); i++) {
            Pill pill = user.getPillArray().get(i);
            if (selectVector.contains(pill.getId())) {
                str += pill.getName() + ", ";
            }
        }

        // For names "A" and "B" the loop builds "A, B, " and this trims it to "A, B".
        if (str.endsWith(", ")) {
            str = str.substring(0, str.lastIndexOf(","));
        }

        return str;
    }

    {
        // Each new pill gets the current time in milliseconds as its id, and parseJsonObj uses the
        // same fallback.
        id = System.currentTimeMillis();
        name = "";
    }

    public JSONObject toJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", getId());
            jsonObj.put("name", getName());
            jsonObj.put("isHide", isHide());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public void parseJsonObj(JSONObject jsonObj) {
        setId(jsonObj.optLong("id", System.currentTimeMillis()));
        setName(jsonObj.optString("name", ""));
        setHide(jsonObj.optBoolean("isHide", false));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name + "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean isHide) {
        this.isHide = isHide;
        // Hiding a pill also deselects it.
        if (isHide) {
            setSelect(false);
        }
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

}
