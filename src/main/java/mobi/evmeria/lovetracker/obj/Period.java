/*
 * Stores a period's start date as a long and converts it to and from a JSONObject under the
 * "startDate" key.
 */
package mobi.evmeria.lovetracker.obj;

import org.json.JSONException;
import org.json.JSONObject;

public class Period {
    private long startDate;

    public JSONObject toJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("startDate", getStartDate());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public void parseJsonObj(JSONObject jsonObj) {
        // A missing key gives 0 instead of an exception.
        setStartDate(jsonObj.optLong("startDate", 0));
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

}
