/*
 * Defines the three reminder ids, 1000001 to 1000003, a broadcast action string, and the fallback
 * notification text for each reminder.
 */
package mobi.evmeria.lovetracker.obj;

import android.content.Context;

import mobi.evmeria.lovetracker.R;

public class ReminderConstant {

    private static int getReminderIndex() {
        return 1000000;
    }

    public static int getPeriodReminderId() {
        return getReminderIndex() + 1;
    }

    public static int getOvulationReminderId() {
        return getReminderIndex() + 2;
    }

    public static int getPregnancyChanceId() {
        return getReminderIndex() + 3;
    }

    public static String getReminderAction() {
        return "mobi.evmeria.lovetracker.reminder_action";
    }

    public static String getDefaultTip(Context context, Reminder reminder) {

        String msg = reminder.getMsg();
        // A blank message, or the text "null" that Reminder.getMsg gives for a null message, is
        // replaced by the built-in tip for the reminder's id. An unknown id keeps the blank
        // message.
        if (msg.trim().equals("") || msg.trim().equalsIgnoreCase("null")) {
            if (reminder.getId() == getOvulationReminderId()) {
                msg = context.getString(R.string.ovulation_reminder_tip);
            } else if (reminder.getId() == getPeriodReminderId()) {
                msg = context.getString(R.string.period_reminder_tip);
            } else if (reminder.getId() == getPregnancyChanceId()) {
                msg = context.getString(R.string.pregnancy_chance_tip);
            }
        }
        // The chosen text is written back into the reminder as well as returned.
        reminder.setMsg(msg);
        return msg;
    }
}
