/*
 * Turns an alarm broadcast into a task notification. It loads the task named by the intent's
 * "taskID" extra and builds sound and vibration settings from preferences. On Android O and later
 * it also creates the "channel-alarm" channel, vibrates the device directly and starts
 * SoundService playback. It then adds action buttons whose broadcasts go to NotificationReceiver,
 * picked by the task's repeat setting and whether it has coordinates, and posts the notification
 * under the intent's notification ID. When Constant.mainActivity is set, it refreshes the task
 * list and, 3 s later, shows a dialog whose confirmation stops the playback.
 */
package com.selvonor.togolist.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.selvonor.togolist.R;
import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.helper.Preferences;
import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;
import com.selvonor.togolist.service.SoundService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {


    /**
     * Notification ID used when the intent has no "notificationID" extra; onReceive overwrites it
     * from the extra, so a new receiver instance falls back to 2.
     */
    int notificationID = 2;


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("alarmnya", "alarmnya masuk bro");

        final DatabaseHelper db = new DatabaseHelper(context);

        // Passing the field as the default keeps 2 when the sender put no ID in the intent.
        notificationID = intent.getIntExtra("notificationID", notificationID);

        final Task task = db.getTask(intent.getStringExtra("taskID"));

        // A task ID that is missing or no longer in the database yields no notification, no
        // vibration and no sound.
        if (task == null) {
            return;
        }


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Android vibration pattern in milliseconds: the first value is the delay before starting,
        // then on and off durations alternate.
        long[] defaultVibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};

        Boolean vibrationFromPref = Preferences.readBoolean(context, Preferences.VIBRATION, true);

        // With vibration turned off, a single zero-length entry makes the pattern silent for both
        // the channel and the builder.
        if (!vibrationFromPref) {
            defaultVibrationPattern = new long[]{0};
        }

        // The vibration preference also sets importance: HIGH can pop up with sound, while LOW
        // shows quietly.
        int notificationImportance = vibrationFromPref ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW;
        // The device ringtone is the default, and an empty preference string keeps it; a stored
        // string is parsed as the chosen sound's URI.
        Uri defaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        String soundStringfromPref = Preferences.readString(context, Preferences.SOUNDNOTIFICATION, "");

        if (!soundStringfromPref.isEmpty()) {
            defaultSoundUri = Uri.parse(soundStringfromPref);
        }

        // Channels, VibrationEffect and startForegroundService exist only from API 26, so all of
        // this is limited to Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "channel-alarm";
            String CHANNEL_NAME = "Channel Name";

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, notificationImportance);
            notificationChannel.setSound(defaultSoundUri, audioAttributes);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(false);

            if (vibrationFromPref) {
                Vibrator vibratorService = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // A repeat index of -1 plays the waveform once instead of looping.
                vibratorService.vibrate(VibrationEffect.createWaveform(defaultVibrationPattern, -1));
            } else {
                notificationChannel.setVibrationPattern(new long[]{0});
            }
            Intent soundIntent = new Intent(context, SoundService.class);
            soundIntent.setAction("ACTION_START_PLAYBACK");
            // With no ringtone set the URI is null, and SoundService then plays nothing.
            soundIntent.putExtra("SOUND_URI", defaultSoundUri == null ? null : defaultSoundUri.toString());
            // The service is started as a foreground service so it can keep playing after this
            // receiver returns.
            context.startForegroundService(soundIntent);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        // The channel ID is ignored before Android O, where the sound and vibrate settings below
        // apply to the notification itself.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-alarm")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Your task")
                .setContentText(task.getTask());


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("isFromNotification", true);

        // FLAG_UPDATE_CURRENT replaces the extras of any pending intent that already matches this
        // request code and intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Before O these per-notification sound and vibration settings take effect; on O and later
        // the channel's settings apply.
        mBuilder.setAutoCancel(true);
        mBuilder.setOnlyAlertOnce(false);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setVibrate(defaultVibrationPattern);
        mBuilder.setContentIntent(contentIntent);


        // Buttons added: a repeating task with coordinates gets Repeat & Open Maps, Repeat, Open
        // maps and Complete; a non-repeating task without coordinates gets only Complete.
        if (task.getRepeat() != Repeat.NoRepeat && task.isCoordinateExist()) {
            Intent repeat_and_open_maps_intent = new Intent(context, NotificationReceiver.class);
            repeat_and_open_maps_intent.putExtra("notificationID", notificationID);
            repeat_and_open_maps_intent.putExtra("taskID", task.getId());
            repeat_and_open_maps_intent.setAction(Constant.REPEAT_AND_OPEN_MAPS_ACTION);
            // Every button uses notificationID as its request code. Their intents differ only by
            // action, and the action is part of pending-intent matching, so each button keeps its
            // own broadcast.
            PendingIntent repeat_and_open_in_google_maps_pending_intent = PendingIntent.getBroadcast(context, notificationID, repeat_and_open_maps_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_list_label, "Repeat & Open Maps", repeat_and_open_in_google_maps_pending_intent);
        }

        if (task.getRepeat() != Repeat.NoRepeat) {
            Intent repeat_intent = new Intent(context, NotificationReceiver.class);
            repeat_intent.putExtra("notificationID", notificationID);
            repeat_intent.putExtra("taskID", task.getId());
            repeat_intent.setAction(Constant.REPEAT_ACTION);
            PendingIntent repeat_pending_intent = PendingIntent.getBroadcast(context, notificationID, repeat_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_list_label, "Repeat", repeat_pending_intent);
        }

        if (task.isCoordinateExist()) {

            Log.e("isCoordinateExist", "isCoordinateExist");

            Intent open_in_google_maps_intent = new Intent(context, NotificationReceiver.class);
            open_in_google_maps_intent.putExtra("notificationID", notificationID);
            open_in_google_maps_intent.putExtra("taskID", task.getId());
            open_in_google_maps_intent.setAction(Constant.OPEN_MAPS);
            PendingIntent open_in_google_maps_pending_intent = PendingIntent.getBroadcast(context, notificationID, open_in_google_maps_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_list_label, "Open maps", open_in_google_maps_pending_intent);
        }

        Intent complete_intent = new Intent(context, NotificationReceiver.class);
        complete_intent.putExtra("notificationID", notificationID);
        complete_intent.putExtra("taskID", task.getId());
        complete_intent.setAction(Constant.COMPLETE_ACTION);
        PendingIntent complete_pending_intent = PendingIntent.getBroadcast(context, notificationID, complete_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(R.drawable.ic_list_label, "Complete", complete_pending_intent);


        // Posting under an ID already shown replaces that notification instead of adding a second
        // one.
        notificationManager.notify(notificationID, mBuilder.build());


        // The list refresh and the dialog run only while a MainActivity is stored in
        // Constant.mainActivity.
        if (Constant.mainActivity != null) {
            Constant.mainActivity.listTasksFragment.reloadObjects();
            Constant.mainActivity.listTasksFragment.recyclerView.getAdapter().notifyDataSetChanged();

            // The dialog appears 3 s after the notification, on the live MainActivity, unless it
            // was closed meanwhile. Confirming it is the in-app way to stop the SoundService
            // playback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity can finish during the 3 s delay, and showing a dialog on a
                    // finished or destroyed activity fails, so the dialog is skipped then.
                    if (Constant.mainActivity == null || Constant.mainActivity.isFinishing() || Constant.mainActivity.isDestroyed()) {
                        return;
                    }
                    new AlertDialog.Builder(Constant.mainActivity)
                            .setTitle("Your task")
                            .setMessage(task.getTask())
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent stopSoundIntent = new Intent(context, SoundService.class);
                                    stopSoundIntent.setAction("ACTION_STOP_PLAYBACK");
                                    // Sends the stop action to the same SoundService that was
                                    // started with ACTION_START_PLAYBACK above.
                                    context.startService(stopSoundIntent);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
            }, 3000);
        }

    }


    /**
     * Builds an int from the current day of month, hour, minute and second. For example, the 5th
     * at 14:30:05 formats to "05143005" and parses to 5143005. The largest possible value is
     * 31235959, which fits in an int, and values repeat every month.
     */
    public int createID() {
        Date now = new Date();
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }
}
