/*
 * Holds one user's profile and preferences and converts them to and from JSON for storage.
 * toJsonObj writes the id, the name, the current-user flag and a "setting" entry. That entry is a
 * whole JSON object already turned into text by getSettings, so readers must parse it a second
 * time. parseJsonStr reverses toJsonObj and passes the text to setSettings, which fills the pill,
 * period and three Place lists in place and parses into the three existing Reminder objects.
 * Getters hand out the live lists, so caller changes show up in the next serialization.
 */
package mobi.evmeria.lovetracker.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * These are the two values used for currentUser; parseJsonStr falls back to 0,
     * NOT_CURRENT_USER, when the key is missing.
     */
    public static final int CURRENT_USER = 1;
    public static final int NOT_CURRENT_USER = 0;

    private long id;
    private String name = "";
    private int currentUser;
    private String password = "";
    private String email = "";

    private int firstDayOfWeek;
    private int dateFormatIndex;
    private ArrayList<Pill> pillArray = new ArrayList<Pill>();
    private ArrayList<Period> periodArray = new ArrayList<Period>();
    private ArrayList<Place> placeArray = new ArrayList<Place>();
    private ArrayList<Place> typeArray = new ArrayList<Place>();
    private ArrayList<Place> positionArray = new ArrayList<Place>();
    private long loveStartDate;
    /**
     * Created once and never reassigned: setSettings parses into these same instances, and they
     * have no setters.
     */
    private Reminder periodReminder = new Reminder(
            ReminderConstant.getPeriodReminderId(), 1);
    private Reminder ovulationReminder = new Reminder(
            ReminderConstant.getOvulationReminderId(), 1);
    private Reminder pregnancyChanceReminder = new Reminder(
            ReminderConstant.getPregnancyChanceId());

    /**
     * The object may be partly filled if a put throws, because the exception is only printed.
     */
    public JSONObject toJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("_id", getId());
            jsonObj.put("name", getName());
            jsonObj.put("current_user", getCurrentUser());
            jsonObj.put("setting", getSettings());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Missing keys reset id to 0, name to "" and currentUser to 0, but an empty or missing
     * "setting" leaves every setting field as it was.
     */
    public void parseJsonStr(JSONObject jsonObj) {
        setId(jsonObj.optLong("_id", 0));
        setName(jsonObj.optString("name", ""));
        setCurrentUser(jsonObj.optInt("current_user", 0));
        setSettings(jsonObj.optString("setting", ""));
    }

    /**
     * Calling this changes periodArray, because periodArrayToStr removes periods whose start date
     * is 0 before writing.
     */
    public String getSettings() {
        String settings = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("password", getPassword());
            jsonObj.put("email", getEmail());
            jsonObj.put("firstDayOfWeek", getFirstDayOfWeek());
            jsonObj.put("dateFormatIndex", getDateFormatIndex());
            jsonObj.put("pillArrayStr", pillArrayToStr());
            jsonObj.put("periodArrayStr", periodArrayToStr());
            jsonObj.put("placeArrayStr", placeArrayToStr(placeArray));
            jsonObj.put("typeArrayStr", placeArrayToStr(typeArray));
            jsonObj.put("positionArrayStr", placeArrayToStr(positionArray));
            jsonObj.put("loveStartDate", getLoveStartDate());
            jsonObj.put("period_reminder", periodReminder.toJsonStr());
            jsonObj.put("ovulation_reminder", ovulationReminder.toJsonStr());
            jsonObj.put("pregnancy_chance_reminder",
                    pregnancyChanceReminder.toJsonStr());
            // Assigned only after every put succeeds, so any exception, including one from an
            // element's toJsonObj, makes the result "".
            settings = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    /**
     * Returns early for null, "" or "null" in any letter case. A parse failure part-way is caught,
     * so fields set before it keep their new values and later ones keep their old values.
     */
    public void setSettings(String settings) {
        if (settings == null || settings.equals("")
                || settings.equalsIgnoreCase("null")) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(settings);
            // Scalar keys that are missing reset to defaults ("" or 0), unlike the list keys
            // below.
            setPassword(jsonObj.optString("password", ""));
            setEmail(jsonObj.optString("email", ""));
            setFirstDayOfWeek(jsonObj.optInt("firstDayOfWeek", 0));
            setDateFormatIndex(jsonObj.optInt("dateFormatIndex", 0));
            // A missing list key or "[]" returns before clearing, so the list already in memory is
            // kept rather than emptied.
            parsePill(jsonObj.optString("pillArrayStr", ""));
            parsePeriod(jsonObj.optString("periodArrayStr", ""));
            parseJsonToArray(jsonObj.optString("placeArrayStr", ""), placeArray);
            parseJsonToArray(jsonObj.optString("typeArrayStr", ""), typeArray);
            parseJsonToArray(jsonObj.optString("positionArrayStr", ""),
                    positionArray);
            setLoveStartDate(jsonObj.optLong("loveStartDate", 0));

            periodReminder.parseJsonStr(jsonObj.optString("period_reminder",
                    ""));
            ovulationReminder.parseJsonStr(jsonObj.optString(
                    "ovulation_reminder", ""));
            pregnancyChanceReminder.parseJsonStr(jsonObj.optString(
                    "pregnancy_chance_reminder", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String periodArrayToStr() {
        // drop periods without a start date before serializing
        for (int i = 0; i < periodArray.size(); i++) {
            // Stepping i back after a removal rechecks the element that shifted into slot i. With
            // start dates [0, 0, 5], both zeros are removed and [5] is left.
            if (periodArray.get(i).getStartDate() == 0) {
                periodArray.remove(i);
                i--;
            }
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < periodArray.size(); i++) {
            jsonArray.put(periodArray.get(i).toJsonObj());
        }
        return jsonArray.toString();
    }

    private void parsePeriod(String jsonStr) throws JSONException {
        if (jsonStr == null || jsonStr.equals("") || jsonStr.equals("null")
                || jsonStr.equals("[]")) {
            return;
        }
        // The list is cleared before parsing, so malformed JSON that throws next leaves it empty;
        // the exception then reaches setSettings.
        periodArray.clear();
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            Period period = new Period();
            period.parseJsonObj(jsonArray.getJSONObject(i));
            periodArray.add(period);
        }
    }

    /**
     * Unlike periods, pills are written without filtering.
     */
    private String pillArrayToStr() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pillArray.size(); i++) {
            jsonArray.put(pillArray.get(i).toJsonObj());
        }
        return jsonArray.toString();
    }

    private void parsePill(String jsonStr) throws JSONException {
        if (jsonStr == null || jsonStr.equals("") || jsonStr.equals("null")
                || jsonStr.equals("[]")) {
            return;
        }
        pillArray.clear();
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            Pill pill = new Pill();
            pill.parseJsonObj(jsonArray.getJSONObject(i));
            pillArray.add(pill);
        }
    }

    private String placeArrayToStr(ArrayList<Place> arrayList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < arrayList.size(); i++) {
            jsonArray.put(arrayList.get(i).toJsonObj());
        }
        return jsonArray.toString();
    }

    /**
     * Fills the caller's list in place, which is why placeArray, typeArray and positionArray can
     * all share it.
     */
    private void parseJsonToArray(String jsonStr, ArrayList<Place> arrayList)
            throws JSONException {
        if (jsonStr == null || jsonStr.equals("") || jsonStr.equals("null")
                || jsonStr.equals("[]")) {
            return;
        }
        arrayList.clear();
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
            Place place = new Place();
            place.parseJson(jsonArray.getJSONObject(i));
            arrayList.add(place);
        }
    }

    // ------ getter/setter ------
    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Concatenation turns a null password into the text "null"; getEmail does the same.
     */
    public String getPassword() {
        return password + "";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email + "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(int currentUser) {
        this.currentUser = currentUser;
    }

    public ArrayList<Place> getPlaceArray() {
        return placeArray;
    }

    /**
     * The given list itself is stored, so a later setSettings clears and refills that same list.
     */
    public void setPlaceArray(ArrayList<Place> placeArray) {
        this.placeArray = placeArray;
    }

    public ArrayList<Place> getTypeArray() {
        return typeArray;
    }

    public void setTypeArray(ArrayList<Place> typeArray) {
        this.typeArray = typeArray;
    }

    public ArrayList<Place> getPositionArray() {
        return positionArray;
    }

    public void setPositionArray(ArrayList<Place> positionArray) {
        this.positionArray = positionArray;
    }

    public int getDateFormatIndex() {
        return dateFormatIndex;
    }

    public void setDateFormatIndex(int dateFormatIndex) {
        this.dateFormatIndex = dateFormatIndex;
    }

    public ArrayList<Pill> getPillArray() {
        return pillArray;
    }

    public void setPillArray(ArrayList<Pill> pillArray) {
        this.pillArray = pillArray;
    }

    public ArrayList<Period> getPeriodArray() {
        return periodArray;
    }

    /**
     * Sorts the stored list in place, so the new order is also seen by getPeriodArray and by the
     * next serialization. A null list is first replaced with an empty one.
     */
    public ArrayList<Period> getOrderPeriodArray() {
        if (periodArray == null) {
            periodArray = new ArrayList<Period>();
        }
        if (periodArray.size() > 1) {
            // newest start date first
            Collections.sort(periodArray, new Comparator<Period>() {
                @Override
                public int compare(Period period1, Period period2) {
                    // The arguments are reversed to get descending order: start dates 100, 300 and
                    // 200 end up as 300, 200, 100. Long.compareTo avoids the overflow that
                    // subtracting two longs could cause.
                    return Long.valueOf(period2.getStartDate()).compareTo(
                            Long.valueOf(period1.getStartDate()));
                }

            });
        }
        return periodArray;
    }

    public void setPeriodArray(ArrayList<Period> periodArray) {
        this.periodArray = periodArray;
    }

    public long getLoveStartDate() {
        return loveStartDate;
    }

    public void setLoveStartDate(long loveStartDate) {
        this.loveStartDate = loveStartDate;
    }

    /**
     * There is no setter, so callers change the returned Reminder directly.
     */
    public Reminder getPeriodReminder() {
        return periodReminder;
    }

    public Reminder getOvulationReminder() {
        return ovulationReminder;
    }

    public Reminder getPregnancyChanceReminder() {
        return pregnancyChanceReminder;
    }
}
