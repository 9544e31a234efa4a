/*
 * Drives SoundService with the start and stop intents and checks its state after each command. One
 * test registers a two-second tone with the shadowed MediaPlayer, starts playback, and expects a
 * foreground notification and a looping player. It then sends the stop action and expects the
 * player released, the foreground ended and the service stopped by itself. The other test starts
 * with a URI that has no media info and expects the service to stop by itself.
 */
package com.selvonor.togolist.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * SoundService as AlarmReceiver and NotificationReceiver start it.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {

    @Test
    public void playsTheSoundInALoopInTheForegroundUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // MediaInfo(2000, 0) gives a 2000 ms duration with no preparation delay, so the player can
        // be prepared without advancing the looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo(2000, 0));

        ServiceController<SoundService> controller = Robolectric.buildService(SoundService.class,
                new Intent("ACTION_START_PLAYBACK").putExtra("SOUND_URI", tone.toString())).create().startCommand(0, 1);
        SoundService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.mediaPlayer.isPlaying());
        assertTrue(service.mediaPlayer.isLooping());

        // withIntent swaps the intent on the same service instance, and startId 2 follows the
        // first command's 1.
        controller.withIntent(new Intent("ACTION_STOP_PLAYBACK")).startCommand(0, 2);
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSoundThatCannotPlayStopsTheService() {
        // No media info is registered for this URI, so the shadowed player cannot play it.
        ServiceController<SoundService> controller = Robolectric.buildService(SoundService.class,
                new Intent("ACTION_START_PLAYBACK").putExtra("SOUND_URI", "content://media/none")).create().startCommand(0, 1);

        assertNull(controller.get().mediaPlayer);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
