/*
 * Holds one reminder's id, time of day, on/off flag, days in advance and message, and serializes
 * them to and from a JSON string.
 */
package mobi.evmeria.lovetracker.obj;

import org.json.JSONException;
import org.json.JSONObject;

public class Reminder {

    private int id;
    private int hour;
    private int minute;
    private boolean isOpen;
    private int aheadDays;
    private String msg = "";

    /**
     * A new reminder fires at 8:00 and starts switched on. This constructor leaves aheadDays at 0.
     */
    public Reminder(int id) {
        setId(id);
        setHour(8);
        setMinute(0);
        setOpen(true);
    }

    public Reminder(int id, int aheadDays) {
        this(id);
        setAheadDays(aheadDays);
    }

    public void parseJsonStr(String str) {
        // Null or empty input keeps the current values.
        if (str == null || str.equals("")) {
            return;
        }
        try {
            // Invalid JSON throws here before any field is set, so the reminder keeps all its
            // values.
            JSONObject jsonObj = new JSONObject(str);
            setId(jsonObj.optInt("id", 0));

            // Missing keys give hour 0, switched off and one day ahead, which differ from the
            // constructor's defaults.
            setHour(jsonObj.optInt("hour", 0));
            setMinute(jsonObj.optInt("minute", 0));
            setOpen(jsonObj.optBoolean("isOpen", false));
            setAheadDays(jsonObj.optInt("ahead_days", 1));
            setMsg(jsonObj.optString("msg", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonStr() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", getId());
            jsonObj.put("hour", getHour());
            jsonObj.put("minute", getMinute());
            jsonObj.put("isOpen", isOpen());
            jsonObj.put("ahead_days", getAheadDays());
            jsonObj.put("msg", getMsg());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public int getAheadDays() {
        return aheadDays;
    }

    public void setAheadDays(int aheadDays) {
        this.aheadDays = aheadDays;
    }

    public String getMsg() {
        // Concatenation turns a null message into the text "null", which
        // ReminderConstant.getDefaultTip treats as blank.
        return msg + "";
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
