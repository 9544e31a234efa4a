/*
 * Posts the ongoing summary notification (ID 1) that shows how many stored tasks fall on today's
 * date. The notification has a button that opens CreateTaskActivity, and tapping it opens
 * MainActivity. NotificationReceiver sends this broadcast after each handled action, so the count
 * refreshes. The same broadcast also starts an automatic Drive backup when the backup preference
 * is "Automatic" and no backup is already running.
 */
package com.selvonor.togolist.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.selvonor.togolist.R;
import com.selvonor.togolist.activity.CreateTaskActivity;
import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.helper.BackupAndRestore;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.helper.Preferences;
import com.selvonor.togolist.model.Task;

import java.util.Date;
import java.util.List;

public class NotificationExpandReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("NotificationExpandReceiver Class", "NotificationExpandReceiver called");

        DatabaseHelper db = new DatabaseHelper(context);

        List<Task> tasks = db.getAllTasks();

        // A task counts for today when its date, formatted with Constant.dateFormat, equals
        // today's formatted string, so the match is only as fine as that format. Tasks with no
        // date are skipped.
        final String today = Constant.dateFormat.format(new Date());
        int count_today = 0;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getDate() != null) {
                if (Constant.dateFormat
                        .format(tasks.get(i).getDate())
                        .equals(today)) {
                    count_today++;
                }
            }
        }


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The low-importance channel has no sound and no vibration, so reposting the summary on
        // every broadcast stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel-01",
                    "Channel Name", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        Intent resultIntent = new Intent(context, MainActivity.class);
        Intent newtaskintent = new Intent(context, CreateTaskActivity.class);
        // Both pending intents use request code 0 but target different activities, so they stay
        // separate and do not overwrite each other.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent newtaskpendingIntent = PendingIntent.getActivity(context, 0, newtaskintent, PendingIntent.FLAG_UPDATE_CURRENT);


        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_expand);

        // The plural is used only above one: 0 and 1 read "task", and 2 reads "2 tasks".
        String tasktitle = "You have " + count_today + " task today";
        if (count_today > 1) {
            tasktitle = "You have " + count_today + " tasks today";
        }
        notificationView.setTextViewText(R.id.notification_title_large, tasktitle);
        notificationView.setOnClickPendingIntent(R.id.btnNewTask, newtaskpendingIntent);

        // The notification is ongoing so it cannot be swiped away. Posting it again with ID 1
        // updates it in place.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomBigContentView(notificationView)
                .setContentIntent(pendingIntent)
                .setOngoing(true);


        notificationManager.notify(1, mBuilder.build());


        // When the preference is unset, the default disables backup. The comparison ignores case,
        // and the isBackupRunning flag keeps a second backup from starting while one is in
        // progress.
        String backup_mode = Preferences.readString(context, Preferences.BACKUPMODE, "Backup Disable");

        if (backup_mode.equalsIgnoreCase("Automatic") && !BackupAndRestore.isBackupRunning) {
            BackupAndRestore.backupDBToGoogleDrive(context, false);
        }
    }

}
