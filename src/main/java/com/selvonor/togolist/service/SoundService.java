/*
 * Foreground service that loops the sound named by a URI extra until it is told to stop.
 * onStartCommand dispatches on the intent action: start posts a silent low-importance notification
 * through startForeground and then builds a fresh MediaPlayer, while stop releases the player,
 * leaves the foreground and stops the service. Any failure while setting up playback takes the
 * stop path, so the service does not stay in the foreground without sound. The single mediaPlayer
 * field is released before each new start and on destroy, so at most one player exists.
 */
package com.selvonor.togolist.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selvonor.togolist.R;

/**
 * Plays a reminder's sound in a loop, in the foreground, until ACTION_STOP_PLAYBACK.
 */
public class SoundService extends Service {

    static final int NOTIFICATION_ID = 3;
    static final String CHANNEL_ID = "channel-sound";

    MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields a null action, so neither branch runs and the call only returns.
        String action = intent != null ? intent.getAction() : null;
        if ("ACTION_START_PLAYBACK".equals(action)) {
            startForeground(NOTIFICATION_ID, buildNotification());
            play(intent.getStringExtra("SOUND_URI"));
        } else if ("ACTION_STOP_PLAYBACK".equals(action)) {
            stopPlayback();
        }
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Reminder sound", NotificationManager.IMPORTANCE_LOW);
            // The channel is silenced so that only the MediaPlayer is heard; creating a channel
            // whose id already exists is allowed, so this can run on every start.
            channel.setSound(null, null);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Reminder")
                .build();
    }

    private void play(String soundUri) {
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            // USAGE_ALARM plays the sound on the alarm stream and at its volume.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build());
            mediaPlayer.setDataSource(this, Uri.parse(soundUri));
            mediaPlayer.setLooping(true);
            // prepare() is synchronous and blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("SoundService", "Cannot play " + soundUri, e);
            stopPlayback();
        }
    }

    private void stopPlayback() {
        releasePlayer();
        stopForeground(true);
        stopSelf();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in states where stopping is not allowed;
                // catching it lets release() still run.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // never prepared
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
