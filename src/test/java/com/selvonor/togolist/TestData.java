/*
 * Static helpers for Robolectric tests that write categories and tasks straight into the app
 * database and build dates relative to the current clock. They also start MainActivity, drain the
 * main looper, fire alarms held by the shadowed AlarmManager, and read back what the task list's
 * RecyclerView has laid out. Rows are read from the list's current child views, so any work posted
 * to the main looper has to be drained with idle or idleFor before reading them.
 */
package com.selvonor.togolist;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Seeds the app's database through DatabaseHelper and reads what the screens show.
 */
final class TestData {

    static DatabaseHelper db() {
        // A new helper is built on each call rather than cached, so callers need not keep one.
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    static Category category(String name) {
        // The id comes from the name, so "Work" is stored as "id-Work", and two categories with
        // the same name share one id.
        Category category = new Category("id-" + name, name);
        db().createCategory(category);
        return category;
    }

    /**
     * A stored open task; date null for no date, timeSet false for an all-day task.
     */
    static Task task(Category category, String text, Date date, boolean timeSet, Repeat repeat) {
        Task task = new Task();
        // A random id keeps tasks with the same text apart.
        task.setId(Utils.generateRandomBasedUUID());
        task.setTask(text);
        task.setDate(date);
        task.setTimeSet(timeSet);
        task.setRepeat(repeat);
        // The task is filed under just the one category given.
        db().createTask(task, new Category[]{category});
        return task;
    }

    static Task task(Category category, String text, Date date) {
        // An all-day task that does not repeat.
        return task(category, text, date, false, Repeat.NoRepeat);
    }

    /**
     * Midnight of the day that many days from today.
     */
    static Date day(int days) {
        Calendar calendar = Calendar.getInstance();
        // The days are added before the time fields are cleared, so day(0) is today's midnight and
        // day(-1) is yesterday's. Calendar rolls the month, so day(1) on the 31st gives the 1st of
        // the next month.
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    static Date minutesFromNow(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        // Clearing seconds puts the time on a whole minute, so minutesFromNow(0) can lie up to 59
        // seconds in the past.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    static MainActivity startMain() {
        // Clears the static field before the new activity is built, so no value from an earlier
        // test is left in it.
        Constant.mainActivity = null;
        // setup takes the activity through create, start, resume and visible, and the idle below
        // then runs what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Fires the next scheduled alarm as the system does when its time comes.
     */
    static void fireNextAlarm() {
        // peekNextScheduledAlarm gives the earliest alarm without removing it. fireAlarm sends its
        // PendingIntent, and idle then runs the work the receiver posted.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
    }

    static void idle() {
        // Runs only the tasks already due, without moving the clock; idleFor moves the clock by
        // millis and runs delayed tasks as they come due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The rows the task list shows: a header's label or a task's title.
     */
    static List<String> shownRows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_task);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are visited, so rows scrolled off screen are missing from the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            // A child holding tvSectionTitle counts as a header; any other child is read as a task
            // row.
            TextView text = list.getChildAt(i).findViewById(R.id.tvSectionTitle);
            if (text == null) {
                text = list.getChildAt(i).findViewById(R.id.textViewTitle);
            }
            rows.add(text.getText().toString());
        }
        return rows;
    }

    static View taskRow(MainActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_task);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textViewTitle);
            // Header rows have no textViewTitle and are skipped; the first title that matches
            // wins.
            if (text != null && text.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The first view under root, root included, that matches.
     */
    static View find(View root, Predicate<View> matches) {
        // Depth-first and parent before children, so an outer match hides any inner one.
        if (matches.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first shown view under root whose text or content description is text, ignoring case.
     */
    static View withText(View root, String text) {
        // isShown also needs every ancestor to be visible and attached, so views in hidden parts
        // of the screen never match.
        return find(root, view -> view.isShown() && (text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)));
    }
}
