/*
 * Handles reminder alarms by reading the reminder id from the intent's "id" extra. When the id is
 * one of the three ids from ReminderConstant, it posts a notification whose text comes from
 * ReminderConstant.getDefaultTip, which falls back to a built-in tip when the stored message is
 * blank. Tapping the notification opens SafeActivity. Whatever the id, ReminderUtils then checks
 * all reminders again.
 */
package mobi.evmeria.lovetracker.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import mobi.evmeria.lovetracker.R;
import mobi.evmeria.lovetracker.SafeActivity;
import mobi.evmeria.lovetracker.obj.Reminder;
import mobi.evmeria.lovetracker.obj.ReminderConstant;
import mobi.evmeria.lovetracker.utils.IconCache;
import mobi.evmeria.lovetracker.utils.ReminderUtils;
import mobi.evmeria.lovetracker.utils.Utils;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra yields 0, which matches none of the ids, so no notification is posted
        // but reminders are still rechecked.
        int id = intent.getIntExtra("id", 0);

        if (id == ReminderConstant.getPeriodReminderId()) {
            Reminder reminder = Utils.getUser(context).getPeriodReminder();
            showNotification(context, id, ReminderConstant.getDefaultTip(context, reminder));
        } else if (id == ReminderConstant.getOvulationReminderId()) {
            Reminder reminder = Utils.getUser(context).getOvulationReminder();
            showNotification(context, id, ReminderConstant.getDefaultTip(context, reminder));
        } else if (id == ReminderConstant.getPregnancyChanceId()) {
            Reminder reminder = Utils.getUser(context).getPregnancyChanceReminder();
            // This branch takes the notification id from the stored reminder rather than from the
            // intent extra.
            showNotification(context, reminder.getId(), ReminderConstant.getDefaultTip(context, reminder));
        }

        ReminderUtils.getInstance().checkAllReminder(context);
    }

    private static void showNotification(Context context, int notificationId, String msg) {
        Intent intent = new Intent(context, SafeActivity.class);
        // Using the notification id as the request code keeps one PendingIntent per reminder, and
        // FLAG_UPDATE_CURRENT reuses it when it already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(IconCache.getIconFromCache(context, R.drawable.ic_launcher))
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(context.getString(R.string.app_name)).setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same id replaces the earlier notification for that reminder instead of
        // adding a second one.
        nm.notify(notificationId, builder.build());
    }
}
