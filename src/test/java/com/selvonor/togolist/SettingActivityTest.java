/*
 * Checks the rows of SettingActivity's list by clicking them by title, then reading what they
 * store in Preferences or what they start. Robolectric shadows answer the dialogs, activity
 * results and toasts that the rows raise. Later screens, such as MainActivity and the alarm path,
 * are then run to see the stored values take effect. The h2000dp qualifier gives a tall screen, so
 * clickRow, which searches only the list's laid-out children, can reach every row.
 */
package com.selvonor.togolist;

import static com.selvonor.togolist.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.activity.SettingActivity;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.Preferences;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.model.Repeat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings rows in SettingActivity, and what the other screens read from them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingActivityTest {

    @Test
    public void displayRowsChangeTheListCalendarAndMainScreen() {
        // A task for tomorrow gives the main list a row whose title size can be measured.
        task(category("Home"), "sweep", day(1));
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        // While alive, SettingActivity is held in Constant.settingActivity; it is cleared on
        // destroy, as checked after controller.destroy below.
        assertEquals(settings, Constant.settingActivity);

        clickRow(settings, "Font Size");
        // Picks item 1 of the font size dialog; the title of a main list row then measures 18.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        clickRow(settings, "First day of week");
        // Picks item 1 of the first-day dialog, which makes Mon the calendar's first column.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A single click turns Keep Screen On off here, so the main window lacks
        // FLAG_KEEP_SCREEN_ON.
        clickRow(settings, "Keep Screen On");
        controller.destroy();
        assertNull(Constant.settingActivity);

        MainActivity main = startMain();
        TextView title = taskRow(main, "sweep").findViewById(R.id.textViewTitle);
        assertEquals(18f, title.getTextSize(), 0.01);
        // Masking with the flag isolates its bit; 0 means the flag is not set.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        main.bottomNavigationView.setSelectedItemId(R.id.action_calendar);
        idle();
        // The calendar view's first child is the month view; the first row of its grid holds the
        // weekday names.
        ViewGroup month = (ViewGroup) ((ViewGroup) main.findViewById(R.id.calendar_view)).getChildAt(0);
        ViewGroup dayNames = (ViewGroup) ((ViewGroup) month.findViewById(com.squareup.timessquare.R.id.calendar_grid)).getChildAt(0);
        assertEquals("Mon", ((TextView) dayNames.getChildAt(0)).getText().toString());
    }

    @Test
    public void vibrationRowStopsTheAlarmVibrating() {
        Context context = RuntimeEnvironment.getApplication();
        // A ringtone is set so that the alarm still starts playback, which shows that only
        // vibration is switched off.
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/7");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings, "Vibration");
        // The default true is passed, so a missing key would not let this pass.
        assertFalse(Preferences.readBoolean(context, "VIBRATION", true));

        // With no MainActivity registered, the alarm fires with no open list to update.
        Constant.mainActivity = null;
        Utils.createAlarmByTask(context, task(category("Home"), "sweep", minutesFromNow(5), true, Repeat.NoRepeat));
        fireNextAlarm();

        assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("ACTION_START_PLAYBACK", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void pickedRingtoneIsStoredForTheAlarm() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings, "Sound");
        // The Sound row starts the system ringtone picker rather than opening a dialog.
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        // Returns RESULT_OK with a picked URI, as the picker would; the URI's string must then be
        // stored under SOUNDNOTIFICATION.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        assertEquals(tone.toString(), Preferences.readString(settings, "SOUNDNOTIFICATION", ""));
    }

    @Test
    public void removeAdsStaysUnpaidWithoutBilling() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No purchase can start here, so a toast is shown and REMOVEADS stays false.
        clickRow(settings, "Remove Ads");
        idle();

        assertEquals("Purchase is unavailable now", ShadowToast.getTextOfLatestToast());
        assertFalse(Preferences.readBoolean(settings, "REMOVEADS", false));
    }

    @Test
    public void failedSignInRestoresNothing() {
        // One existing task must survive a failed sign-in.
        task(category("Home"), "sweep", null);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings, "Create or Restore data");
        Intent signIn = shadowOf(settings).getNextStartedActivity();

        // A cancelled sign-in result must leave the tasks and LASTBACKUPDATE as they were.
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        idle();

        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().getAllTasks().size());
        // Read with the default "Not backup", this passes only if the key was never written or
        // still holds that text.
        assertEquals("Not backup", Preferences.readString(settings, "LASTBACKUPDATE", "Not backup"));
    }

    @Test
    public void linkRowsOpenTheStoreTheSitesAndTheShareChooser() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each pair holds a row title and the exact data URI that the row's ACTION_VIEW intent
        // must carry.
        String[][] links = {
                {"Rate it", "market://details?id=com.selvonor.togolist"},
                {"Feedback", "market://details?id=com.selvonor.togolist"},
                {"Recommended app", "https://play.google.com/store/apps/developer?id=Sample+Developer"},
                {"Privacy policy", "https://sampledev.example/p/privacy-policy-to-do-list-extra.html"},
                {"Instagram", "http://instagram.com/_u/sampledev"},
        };
        for (String[] link : links) {
            clickRow(settings, link[0]);
            Intent started = shadowOf(settings).getNextStartedActivity();
            // The row title is passed as the assertion message, so a failure names the row.
            assertEquals(link[0], Intent.ACTION_VIEW, started.getAction());
            assertEquals(link[0], link[1], started.getDataString());
        }

        clickRow(settings, "Tell a friend");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is carried inside the chooser as EXTRA_INTENT; its text must end with
        // the store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.selvonor.togolist"));
    }

    /**
     * Searches only the ListView's current children, so a row outside the laid-out area is
     * reported as missing; it clicks the first row holding the title, then idles so the row's
     * dialog or intent is ready.
     */
    private static void clickRow(SettingActivity settings, String title) {
        ListView list = settings.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (withText(row, title) != null) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
