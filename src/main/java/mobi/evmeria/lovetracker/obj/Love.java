/*
 * Holds one love record and converts it to and from a JSONObject keyed by the DatabaseHelper
 * column names. Condom flag, rating, note and pill selection have no key of their own. getOther
 * packs them into one JSON string stored under the "other" key, and setOther unpacks that string
 * into the fields. This lets toJsonObj and parseJsonStr carry all four through a single nested
 * string.
 */
package mobi.evmeria.lovetracker.obj;

import mobi.evmeria.lovetracker.database.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Love {

    public static final int NO_CONDOM = 0;
    public static final int WITH_CONDOM = 1;

    private long id;
    private long uid;

    /**
     * A new record defaults to the current time, and parseJsonStr uses the same default when
     * start_time is missing.
     */
    private long startTime = System.currentTimeMillis();
    private int seconds;

    private String place = "";
    private String type = "";
    private String position = "";
    /**
     * The pill selection is a JSON array string of objects with an "id" key, read by
     * Pill.getPillStr, and empty means no pills.
     */
    private String pill = "";

    private String note = "";
    private float rate;
    private boolean haveCondom;


    public JSONObject toJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(DatabaseHelper.LOVE_ID, getId());
            jsonObj.put(DatabaseHelper.LOVE_UID, getUid());
            jsonObj.put(DatabaseHelper.LOVE_START_TIME, getStartTime());
            jsonObj.put(DatabaseHelper.LOVE_SECONDS, getSeconds());
            jsonObj.put(DatabaseHelper.LOVE_PLACE, getPlace());
            jsonObj.put(DatabaseHelper.LOVE_TYPE, getType());
            jsonObj.put(DatabaseHelper.LOVE_POSITION, getPosition());
            jsonObj.put(DatabaseHelper.LOVE_OTHER, getOther());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public void parseJsonStr(JSONObject jsonObj) {
        // A missing key falls back to a default instead of throwing, so a partial object still
        // gives a usable record.
        setId(jsonObj.optLong(DatabaseHelper.LOVE_ID, 0));
        setUid(jsonObj.optLong(DatabaseHelper.LOVE_UID, 0));
        setStartTime(jsonObj.optLong(DatabaseHelper.LOVE_START_TIME, System.currentTimeMillis()));
        setSeconds(jsonObj.optInt(DatabaseHelper.LOVE_SECONDS, 0));
        setPlace(jsonObj.optString(DatabaseHelper.LOVE_PLACE, ""));
        setType(jsonObj.optString(DatabaseHelper.LOVE_TYPE, ""));
        setPosition(jsonObj.optString(DatabaseHelper.LOVE_POSITION, ""));
        // This goes through setOther, so an empty or unparsable value leaves condom, rate, note
        // and pill at their current values.
        setOther(jsonObj.optString(DatabaseHelper.LOVE_OTHER, ""));
    }

    // "other" is a JSON string holding condom, rate, note and pill
    public void setOther(String other) {
        // The literal text "null" is treated like null or an empty string, and the four fields
        // stay unchanged.
        if (other == null || other.equals("") || other.equalsIgnoreCase("null")) {
            return;
        }
        try {
            // Invalid JSON throws here before any field is set, so all four fields keep their
            // values and the error is only printed.
            JSONObject jsonObj = new JSONObject(other);
            setHaveCondom(jsonObj.optBoolean("condom", false));
            setRate((float) jsonObj.optDouble("rate", 0));
            setNote(jsonObj.optString("note", ""));
            setPill(jsonObj.optString("pill", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOther() {
        String other = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("condom", isHaveCondom());
            // Adding 0.d widens the float to a double so the double overload of put is used, and a
            // rate of 3.5f is stored as 3.5.
            jsonObj.put("rate", getRate() + 0.d);
            jsonObj.put("note", getNote());
            jsonObj.put("pill", getPill());
            other = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the JSON fails this returns an empty string, which setOther treats as
        // nothing to restore.
        return other;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isHaveCondom() {
        return haveCondom;
    }

    public void setHaveCondom(boolean haveCondom) {
        this.haveCondom = haveCondom;
    }

    public String getPill() {
        return pill;
    }

    public void setPill(String pill) {
        this.pill = pill;
    }
}
