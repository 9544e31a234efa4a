/*
 * Handles the buttons that AlarmReceiver puts on task notifications. Every broadcast first
 * re-registers alarms for all future tasks, loads the task named by "taskID", then acts on the
 * intent's action: repeat, complete, open maps, or repeat plus maps. Except for open maps, it then
 * refreshes the list, rebroadcasts to NotificationExpandReceiver, stops SoundService playback and
 * removes the notification whose ID came in the intent.
 */
package com.selvonor.togolist.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;
import com.selvonor.togolist.service.SoundService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * onReceive sets these fields before any action, and the private helpers read them, so the
     * helpers rely on that order.
     */
    Task task;
    Context context;
    DatabaseHelper db;

    @Override
    public void onReceive(Context context, Intent intent) {

        db = new DatabaseHelper(context);
        // Re-registers every alarm that is still in the future before the action runs.
        reloadAlarmTask(db, context);
        task = db.getTask(intent.getStringExtra("taskID"));
        this.context = context;

        String action = intent.getAction();
        // Defaults to 0 when the sender put no ID in the intent.
        int notification_id = intent.getIntExtra("notificationID", 0);

        if (Constant.REPEAT_AND_OPEN_MAPS_ACTION.equals(action)) {
            Log.e("info ", "REPEAT_AND_OPEN_MAPS_ACTION CALLED " + task.getTask());
            repeatAction();
            openMaps();
        } else if (Constant.REPEAT_ACTION.equals(action)) {
            Log.e("info ", "REPEAT_ACTION CALLED " + task.getTask());
            Toast.makeText(context, "TASK REPEATED", Toast.LENGTH_SHORT).show();
            repeatAction();
        } else if (Constant.COMPLETE_ACTION.equals(action)) {
            Toast.makeText(context, "TASK COMPLETED", Toast.LENGTH_SHORT).show();
            Log.e("info ", "COMPLETE_ACTION CALLED " + task.getTask());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
            // Alarm cancellation matches on the request code and the intent's target, not its
            // extras. This bare intent therefore cancels the alarm registered under the code
            // derived from the task's ID.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Utils.generateIntFromUUID(task.getId(), 9), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            db.doneTask(task);
        } else if (Constant.OPEN_MAPS.equals(action)) {
            Log.e("info ", "OPEN_IN_GOOGLE_MAPS CALLED " + task.getTask());
            openMaps();
            // Opening maps returns early, so the notification, its sound and the list stay as they
            // are.
            return;
        }

        if (Constant.mainActivity != null) {
            Constant.mainActivity.listTasksFragment.reloadObjects();
            Constant.mainActivity.listTasksFragment.recyclerView.getAdapter().notifyDataSetChanged();
        }

        Intent sendNotif = new Intent(context, NotificationExpandReceiver.class);
        context.sendBroadcast(sendNotif);

        Intent soundIntent = new Intent(context, SoundService.class);
        soundIntent.setAction("ACTION_STOP_PLAYBACK");
        context.startService(soundIntent);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification that carried the button, using the ID passed in the intent's
        // extras.
        notificationManager.cancel(notification_id);

    }


    private void repeatAction() {
        // A non-repeating task is handled like Complete: its alarm is cancelled and it is marked
        // done.
        if (task.getRepeat() == Repeat.NoRepeat) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Utils.generateIntFromUUID(task.getId(), 9), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            db.doneTask(task);
        } else {

            Calendar alarmTask = Calendar.getInstance();
            alarmTask.setTime(task.getDate());

            // Moves the date forward by the repeat's getNumVal() units. A WEEK_OF_MONTH add shifts
            // whole weeks, and a month add from Jan 31 gives the last day of February because
            // Calendar clamps the day.
            if (task.getRepeat() == Repeat.Day)
                alarmTask.add(Calendar.DATE, task.getRepeat().getNumVal());
            else if (task.getRepeat() == Repeat.Week)
                alarmTask.add(Calendar.WEEK_OF_MONTH, task.getRepeat().getNumVal());
            else if (task.getRepeat() == Repeat.Month)
                alarmTask.add(Calendar.MONTH, task.getRepeat().getNumVal());
            else if (task.getRepeat() == Repeat.Year)
                alarmTask.add(Calendar.YEAR, task.getRepeat().getNumVal());

            // The new date is saved first, then an alarm is scheduled for it.
            task.setDate(alarmTask.getTime());
            db.updateTask(task, task.getCategory());
            Utils.createAlarmByTask(context, task);
        }
    }


    private void openMaps() {
        // Locale.ENGLISH keeps '.' as the decimal separator. %f prints six decimals, so latitude
        // 1.5 becomes "1.500000".
        String strUri = String.format(
                Locale.ENGLISH,
                "geo:%f,%f",
                task.getLatitude(),
                task.getLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(strUri));
        // A receiver's context is not an activity, so the activity must be started in a new task.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mapIntent);
    }

    /**
     * Schedules alarms only for tasks dated after the current moment; tasks with no date or a past
     * date are skipped.
     */
    private void reloadAlarmTask(DatabaseHelper mydb, Context context) {
        List<Task> tasks = mydb.getAllTasks();
        for (Task task : tasks) {
            if (task.getDate() != null && task.getDate().after(new Date())) {
                Utils.createAlarmByTask(context, task);
            }
        }
    }

}
