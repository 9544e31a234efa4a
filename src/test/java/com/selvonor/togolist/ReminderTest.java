/*
 * Drives reminders end to end under Robolectric. A task's alarm is set with
 * Utils.createAlarmByTask and fired, then the posted notification, the started sound service, the
 * vibrator and the stop dialog are read through Robolectric shadows. setUp runs before each test:
 * it writes a ringtone into system settings, clears Constant.mainActivity and creates the Home
 * category. The private helpers find a reminder by an id computed from the task id, and find its
 * actions by exact title. The backup test holds Drive calls behind a latch, so that
 * isBackupRunning can be seen true while a backup is in flight.
 */
package com.selvonor.togolist;

import static com.selvonor.togolist.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.services.drive.Drive;
import com.selvonor.togolist.activity.CreateTaskActivity;
import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.helper.BackupAndRestore;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DriveServiceHelper;
import com.selvonor.togolist.helper.Preferences;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;
import com.selvonor.togolist.receiver.NotificationExpandReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Reminders: the alarm, its notification and actions, and the summary notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Written into system settings by setUp; the first test checks that the sound service receives
     * exactly this value as SOUND_URI.
     */
    static final String RINGTONE = "content://media/internal/audio/media/7";

    /**
     * Set again by setUp before every test; home is the category that every task here belongs to.
     */
    Application context;
    NotificationManager notifications;
    Category home;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A phone has a default ringtone; Robolectric has none until one is set.
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, RINGTONE);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so that a MainActivity from an earlier test in the same process is not taken as
        // open; the first alarm below then fires with no list showing.
        Constant.mainActivity = null;
        home = category("Home");
    }

    @Test
    public void alarmPostsTheReminderRingsVibratesAndShowsTheStopDialog() {
        // With the phone's ringtone set to none, the reminder is still posted.
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, null);
        // A task with no coordinates and no repeat gets just the Complete action; the repeat and
        // map actions appear for the mapped, repeating task below.
        Task plain = task(home, "sweep", minutesFromNow(5), true, Repeat.NoRepeat);
        Utils.createAlarmByTask(context, plain);
        fireNextAlarm();
        assertEquals(Arrays.asList("Complete"), actionTitles(reminderOf(plain)));
        // Playback starts even with no ringtone URI; the setting is restored right after, so the
        // second alarm carries RINGTONE.
        assertEquals("ACTION_START_PLAYBACK", shadowOf(context).getNextStartedService().getAction());
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, RINGTONE);

        MainActivity main = startMain();
        Task trip = mappedTask("drive to the lake", Repeat.Day.setNumVal(1));
        Utils.createAlarmByTask(context, trip);
        fireNextAlarm();

        Notification reminder = reminderOf(trip);
        assertEquals("Your task", reminder.extras.getString(Notification.EXTRA_TITLE));
        // A task with coordinates and a repeat gets four actions in this order; the next test
        // picks them by these titles.
        assertEquals(Arrays.asList("Repeat & Open Maps", "Repeat", "Open maps", "Complete"), actionTitles(reminder));
        Intent sound = shadowOf(context).getNextStartedService();
        assertEquals(RINGTONE, sound.getStringExtra("SOUND_URI"));
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // main was started before this alarm fired, so the open list already shows the task.
        assertTrue(shownRows(main).contains("drive to the lake"));

        // The stop dialog only appears after a 3000 ms delay, so the clock is moved past it before
        // the dialog is read.
        idleFor(3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("drive to the lake", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button must stop playback; the start intent was already taken
        // above, so the next queued service is the stop.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ACTION_STOP_PLAYBACK", shadowOf(context).getNextStartedService().getAction());

        // A tap on the reminder opens the list and stops the sound too.
        Robolectric.buildActivity(MainActivity.class, shadowOf(reminder.contentIntent).getSavedIntent()).setup();
        // Only the last service in the queue is checked, whatever the rebuilt activity started
        // before it.
        assertEquals("ACTION_STOP_PLAYBACK", lastStartedService().getAction());

        // Closed within the three seconds, the list gets no dialog.
        Utils.createAlarmByTask(context, trip);
        fireNextAlarm();
        // Finishing the list before the 3000 ms delay runs must drop the dialog; assertSame shows
        // that no newer dialog replaced the earlier one.
        Constant.mainActivity.finish();
        idleFor(3000);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void reminderActionsCompleteRepeatAndOpenMaps() throws Exception {
        Task trip = mappedTask("drive to the lake", Repeat.Day.setNumVal(2));
        Utils.createAlarmByTask(context, trip);
        fireNextAlarm();

        action(reminderOf(trip), "Repeat").send();
        idle();
        Task repeated = db().getTask(trip.getId());
        // Repeat moves the date on by the two-day interval: a task due at t becomes due at t +
        // 172,800,000 ms, with one hour of slack for a daylight-saving shift.
        assertEquals(trip.getDate().getTime() + 2 * 24 * 3600 * 1000L, repeated.getDate().getTime(), 3600 * 1000L);
        // The new alarm must fire at exactly the new stored date.
        assertEquals(repeated.getDate().getTime(), alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals("ACTION_STOP_PLAYBACK", lastStartedService().getAction());

        // The alarm is set again for the repeated task, so a fresh reminder is posted under the
        // same id that reminderOf computes from trip.
        Utils.createAlarmByTask(context, repeated);
        fireNextAlarm();
        action(reminderOf(trip), "Open maps").send();
        idle();
        // Open maps starts a geo: view with the stored coordinates written to six decimals.
        assertEquals("geo:52.370000,4.890000", shadowOf(context).getNextStartedActivity().getDataString());

        action(reminderOf(trip), "Complete").send();
        idle();
        // Complete sets status to 1, and no alarm is left scheduled.
        assertEquals(1, db().getTask(trip.getId()).getStatus());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void summaryCountsTodaysTasksAndOffersANewTask() {
        // Only the two open tasks due today count; the task for tomorrow and the completed one do
        // not, so the title reads 2.
        task(home, "today 1", day(0));
        task(home, "today 2", day(0));
        task(home, "tomorrow", day(1));
        db().doneTask(task(home, "done today", day(0)));

        // Sent straight to NotificationExpandReceiver by its component, so the summary is built at
        // once.
        context.sendBroadcast(new Intent(context, NotificationExpandReceiver.class));
        idle();

        // The summary is posted under id 1, unlike reminders, whose id comes from the task id.
        Notification summary = shadowOf(notifications).getNotification(1);
        // bigContentView is a RemoteViews; applying it to a spare parent inflates real views, so
        // its text can be read and its button clicked.
        View shown = summary.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("You have 2 tasks today", ((TextView) shown.findViewById(R.id.notification_title_large)).getText().toString());
        shown.findViewById(R.id.btnNewTask).performClick();
        idle();
        assertEquals(CreateTaskActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        // With BACKUPMODE left unset, the summary starts no backup.
        assertFalse(BackupAndRestore.isBackupRunning);
    }

    @Test
    public void automaticBackupModeStartsABackupWithTheSummaryAgainAfterOneFails() throws Exception {
        // Signs in as the library does when a sign-in succeeds: it keeps the account in this cache.
        zzp.zzd(context).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.createDefault());
        // In Automatic mode each summary broadcast starts a backup; the loop below checks this
        // twice.
        Preferences.writeString(context, "BACKUPMODE", "Automatic");

        // Two rounds show that a failed backup clears isBackupRunning, so the next summary can
        // start one again.
        for (int summary = 0; summary < 2; summary++) {
            // The latch is held before the broadcast, so the backup's Drive calls wait and
            // isBackupRunning is still true when checked.
            CountDownLatch held = holdDriveCalls();
            context.sendBroadcast(new Intent(context, NotificationExpandReceiver.class));
            idle();
            assertTrue(BackupAndRestore.isBackupRunning);

            // With no Google Play services and no network here, the backup's search fails.
            held.countDown();
            // Polls up to 3000 times at 10 ms each, about 30 s in all, idling the main looper so
            // that work the backup posts there can run.
            for (int i = 0; i < 3000 && BackupAndRestore.isBackupRunning; i++) {
                Thread.sleep(10);
                idle();
            }
            assertFalse(BackupAndRestore.isBackupRunning);
        }
        // Removes the stored account so that later tests in the process see no signed-in user.
        zzp.zzd(context).clear();
    }

    /**
     * Keeps DriveServiceHelper's one worker thread busy until the latch opens, so the calls of a
     * backup wait behind it.
     */
    private static CountDownLatch holdDriveCalls() {
        // The count is 1, so a single countDown releases the blocked request, which then goes on
        // to MockHttpTransport's own request.
        CountDownLatch held = new CountDownLatch(1);
        MockHttpTransport heldTransport = new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) throws IOException {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    // An interrupted wait is raised as an IOException, the checked exception that
                    // buildRequest is declared to throw.
                    throw new IOException(e);
                }
                return super.buildRequest(method, url);
            }
        };
        // The search issued through this helper blocks inside buildRequest until the latch opens;
        // the null initializer adds nothing to requests.
        new DriveServiceHelper(new Drive.Builder(heldTransport, new GsonFactory(), null).build()).searchFile("held", "held");
        return held;
    }

    /**
     * Gives a timed task, due five minutes ahead, coordinates and stores them with updateTask; the
     * reminder's map actions and geo URI come from this stored place.
     */
    private Task mappedTask(String text, Repeat repeat) {
        Task task = task(home, text, minutesFromNow(5), true, repeat);
        task.setLatitude(52.37);
        task.setLongitude(4.89);
        db().updateTask(task, home);
        return task;
    }

    /**
     * Looks a reminder up by the same Utils.generateIntFromUUID call on the task id that gives its
     * notification id.
     */
    private Notification reminderOf(Task task) {
        return shadowOf(notifications).getNotification(Utils.generateIntFromUUID(task.getId(), 9));
    }

    private static List<String> actionTitles(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    /**
     * Returns the PendingIntent of the first action with exactly this title; a missing title fails
     * the test rather than returning null.
     */
    private static android.app.PendingIntent action(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                return action.actionIntent;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /**
     * Drains the started-service queue and returns the last intent, or null when nothing was
     * started.
     */
    private Intent lastStartedService() {
        Intent last = null;
        for (Intent next = shadowOf(context).getNextStartedService(); next != null; next = shadowOf(context).getNextStartedService()) {
            last = next;
        }
        return last;
    }
}
