package mobi.evmeria.lovetracker.obj;

import java.util.ArrayList;

/**
 * One day of the calendar grid: its day of month, midnight, period state and records.
 */
public class Cell {
    private int day;
    private long date;
    private int state;
    private ArrayList<Love> loveArray = new ArrayList<Love>();

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ArrayList<Love> getLoveArray() {
        return loveArray;
    }
}
