/*
 * Robolectric tests of MainActivity's screen: the grouped task list, the category spinner, search,
 * completing and undoing tasks, the repeat dialog, the interstitial counter, multi-select actions,
 * place addresses, opening a task and the calendar. Each test seeds the database through the
 * statically imported TestData helpers, starts the activity with startMain, and reads the outcome
 * through shownRows, taskRow and the activity's views, calling idle or idleFor between steps. The
 * tall h2000dp screen gives the list room to lay out many rows at once.
 */
package com.selvonor.togolist;

import static com.selvonor.togolist.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.savvi.rangedatepicker.CalendarPickerView;
import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.activity.UpdateTaskActivity;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.Preferences;
import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The jobs of the main screen, through MainActivity as it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {

    @Test
    public void listGroupsLateThenEachDayThenNoDate() {
        Category home = category("Home");
        // A time one day back makes the task late, while the others use whole days counted from
        // today.
        Calendar lateTime = Calendar.getInstance();
        lateTime.add(Calendar.DATE, -1);
        task(home, "late", lateTime.getTime(), true, Repeat.NoRepeat);
        task(home, "today", day(0));
        task(home, "tomorrow 1", day(1));
        task(home, "tomorrow 2", day(1));
        task(home, "in three days", day(3));
        task(home, "whenever", null);

        MainActivity activity = startMain();

        // Each header counts its own tasks with singular or plural wording, days without a task
        // get no header, and undated tasks come last.
        assertEquals(Arrays.asList("Late ( 1 Task )", "late", "Today ( 1 Task )", "today",
                "Tomorrow ( 2 Tasks )", "tomorrow 1", "tomorrow 2", "3 Days again ( 1 Task )", "in three days",
                "No Date ( 1 Task )", "whenever"), shownRows(activity));
    }

    @Test
    public void spinnerFiltersByCategoryAndShowsCompletedTasks() {
        Category home = category("Home");
        Category work = category("Work");
        task(home, "sweep", null);
        task(work, "report", null);
        Task done = task(work, "old report", null);
        db().doneTask(done);

        MainActivity activity = startMain();
        Spinner spinner = activity.findViewById(R.id.spinnerCategory);
        // The four entries are All Tasks, Home, Work and the completed entry at the end; All Tasks
        // (2) counts only the two open tasks.
        assertEquals(4, spinner.getCount());
        assertEquals("All Tasks (2)", ((android.widget.TextView) spinner.getSelectedView()).getText().toString());

        // Position 2 is Work, showing its one open task; position 3, the completed entry, shows
        // only the task marked done.
        select(spinner, 2);
        assertEquals(Arrays.asList("No Date ( 1 Task )", "report"), shownRows(activity));

        select(spinner, 3);
        assertEquals(Arrays.asList("No Date ( 1 Task )", "old report"), shownRows(activity));

        // The selected category is deleted elsewhere; at the next reload the list shows All Tasks.
        select(spinner, 2);
        db().deleteCategory(work, true);
        activity.listTasksFragment.reloadObjects();
        idleFor(100);
        // Because the selected category is gone, the spinner falls back to position 0 and the list
        // shows the open tasks of every category.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(Arrays.asList("No Date ( 1 Task )", "sweep"), shownRows(activity));
    }

    @Test
    public void searchShowsMatchingTasksWithoutHeaders() {
        Category home = category("Home");
        task(home, "Call the bank", day(1));
        task(home, "Buy bread", null);
        MainActivity activity = startMain();

        // The Search menu item is found by its text; expanding it sets the activity's expanded
        // flag and hides the bottom navigation.
        withText(activity.getWindow().getDecorView(), "Search").performClick();
        idle();
        assertTrue(activity.expanded);
        assertEquals(View.GONE, activity.bottomNavigationView.getVisibility());

        SearchView searchView = (SearchView) find(activity.getWindow().getDecorView(), view -> view instanceof SearchView);
        searchView.setQuery("bank", false);
        idle();
        assertEquals(Arrays.asList("Call the bank"), shownRows(activity));

        withText(activity.getWindow().getDecorView(), "Collapse").performClick();
        idle();
        assertFalse(activity.expanded);
        assertEquals(View.VISIBLE, activity.bottomNavigationView.getVisibility());
        // After collapsing, the headers come back: two headers and two tasks make 4 rows.
        assertEquals(4, shownRows(activity).size());
    }

    @Test
    public void checkboxCompletesATaskAndUndoesItUnderCompletedTasks() {
        Category home = category("Home");
        Task task = task(home, "sweep", null);
        MainActivity activity = startMain();

        taskRow(activity, "sweep").findViewById(R.id.checkBoxDoneUndone).performClick();
        idle();
        assertEquals(1, db().getTask(task.getId()).getStatus());
        // Completing the only open task empties the list, so the empty view appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

        Spinner spinner = activity.findViewById(R.id.spinnerCategory);
        // The last spinner entry lists completed tasks, where the box shows checked and a click
        // undoes the task.
        select(spinner, spinner.getCount() - 1);
        CheckBox checkBox = taskRow(activity, "sweep").findViewById(R.id.checkBoxDoneUndone);
        assertTrue(checkBox.isChecked());
        checkBox.performClick();
        idle();
        assertEquals(0, db().getTask(task.getId()).getStatus());
    }

    @Test
    public void repeatingTaskAsksToRepeatCompleteOrIgnore() {
        Category home = category("Home");
        // Repeat.Week.setNumVal changes the shared constant, so after the second task Week holds 3
        // while the first task must keep 2.
        Task task = task(home, "water plants", day(2), false, Repeat.Week.setNumVal(2));
        Task gutters = task(home, "clean gutters", day(3), false, Repeat.Week.setNumVal(3));
        MainActivity activity = startMain();

        CheckBox checkBox = taskRow(activity, "water plants").findViewById(R.id.checkBoxDoneUndone);
        checkBox.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The task will be on 2 Week again", shadowOf(dialog).getMessage().toString());
        // The neutral button ignores the repeat: the box unchecks and the date stays on day 2.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(checkBox.isChecked());
        assertEquals(day(2), db().getTask(task.getId()).getDate());

        checkBox.performClick();
        // The negative button repeats the task: day 2 plus 2 weeks gives day 16, with status back
        // to 0 and the count still 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Task repeated = db().getTask(task.getId());
        assertEquals(Constant.dateFormat.format(day(16)), Constant.dateFormat.format(repeated.getDate()));
        assertEquals(0, repeated.getStatus());
        assertEquals(2, repeated.getRepeat().getNumVal());

        // Each task moves by its own count, not by that of the last task read with the same unit.
        taskRow(activity, "clean gutters").findViewById(R.id.checkBoxDoneUndone).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The task will be on 3 Week again", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Day 3 plus 3 weeks gives day 24.
        assertEquals(Constant.dateFormat.format(day(24)), Constant.dateFormat.format(db().getTask(gutters.getId()).getDate()));
        assertEquals(3, db().getTask(gutters.getId()).getRepeat().getNumVal());
    }

    @Test
    public void completedTasksCountTowardTheInterstitialOnlyWhileAdsAreOn() {
        Category home = category("Home");
        task(home, "first", null);
        task(home, "second", null);
        Task third = task(home, "third", null);
        MainActivity activity = startMain();
        // The counter is a static field, so the test measures its change from this starting value.
        int counted = Constant.CountAdsenseWillBeenShown;

        taskRow(activity, "first").findViewById(R.id.checkBoxDoneUndone).performClick();
        taskRow(activity, "second").findViewById(R.id.checkBoxDoneUndone).performClick();
        idle();
        assertEquals(counted + 2, Constant.CountAdsenseWillBeenShown);

        // With REMOVEADS set, a freshly started activity completes tasks without adding to the
        // counter.
        Preferences.writeBoolean(activity, "REMOVEADS", true);
        activity = startMain();
        taskRow(activity, "third").findViewById(R.id.checkBoxDoneUndone).performClick();
        idle();
        assertEquals(counted + 2, Constant.CountAdsenseWillBeenShown);
        assertEquals(1, db().getTask(third.getId()).getStatus());
    }

    @Test
    public void multiSelectCompletesUndoesAndDeletesTasks() {
        Category home = category("Home");
        Task first = task(home, "first", day(1));
        Task second = task(home, "second", null);
        task(home, "third", null);
        MainActivity activity = startMain();

        // A long click opens multi-select and shows the select bar; a plain click then adds the
        // second row.
        taskRow(activity, "first").performLongClick();
        idle();
        assertEquals(View.VISIBLE, activity.relativeLayoutSelectDeselectAll.getVisibility());
        taskRow(activity, "second").performClick();
        idle();
        withText(activity.getWindow().getDecorView(), "Complete").performClick();
        idle();
        assertEquals(1, db().getTask(first.getId()).getStatus());
        assertEquals(1, db().getTask(second.getId()).getStatus());
        assertEquals(View.GONE, activity.relativeLayoutSelectDeselectAll.getVisibility());
        // Both chosen tasks are completed, the bar hides, and only third stays in the open list.
        assertEquals(Arrays.asList("No Date ( 1 Task )", "third"), shownRows(activity));

        Spinner spinner = activity.findViewById(R.id.spinnerCategory);
        select(spinner, spinner.getCount() - 1);
        taskRow(activity, "first").performLongClick();
        activity.findViewById(R.id.buttonSelectAll).performClick();
        idle();
        // Select all on the completed list checks both rows there.
        assertEquals(2, activity.listTasksFragment.adapter.getMultiChoiceHelper().getCheckedItemCount());
        withText(activity.getWindow().getDecorView(), "Undo").performClick();
        idle();
        assertEquals(0, db().getTask(first.getId()).getStatus());
        assertEquals(0, db().getTask(second.getId()).getStatus());

        select(spinner, 0);
        taskRow(activity, "third").performLongClick();
        activity.findViewById(R.id.buttonSelectAll).performClick();
        // Deselecting every row brings the count to 0, which ends the mode, so another long click
        // starts it again with one row.
        activity.findViewById(R.id.buttonDeselectAll).performClick();
        assertEquals(0, activity.listTasksFragment.adapter.getMultiChoiceHelper().getCheckedItemCount());
        taskRow(activity, "third").performLongClick();
        idle();
        withText(activity.getWindow().getDecorView(), "Delete").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation title counts the checked tasks.
        assertEquals("Delete 1 Task", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, db().getAllTasks().size());
        assertFalse(shownRows(activity).contains("third"));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void taskRowShowsTheAddressOfItsPlaceAndDropsItWhenThePlaceChanges() throws Exception {
        Category home = category("Home");
        Task task = task(home, "lunch", null);
        task.setLatitude(52.37);
        task.setLongitude(4.89);
        // Saving coordinates makes the row look up an address through the shadowed Geocoder.
        db().updateTask(task, home);
        MainActivity activity = startMain();
        TextView address = taskRow(activity, "lunch").findViewById(R.id.textViewLocationRowLayout);
        // The lookup is asynchronous, so the test polls for up to about five seconds until the
        // address shows.
        for (int i = 0; i < 500 && address.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Dam Square", address.getText().toString());

        // A place with no known address shows none, not the last one.
        task.setLatitude(10);
        // A latitude of 10 makes PlaceGeocoder return no address, and the row must then hide the
        // address view.
        db().updateTask(task, home);
        activity.listTasksFragment.reloadObjects();
        idle();
        // The pause gives the background lookup time to finish before the row is checked.
        Thread.sleep(300);
        idle();
        assertEquals(View.GONE, taskRow(activity, "lunch").findViewById(R.id.textViewLocationRowLayout).getVisibility());
    }

    @Test
    public void tapOnTaskOpensItsEditScreen() {
        Task task = task(category("Home"), "sweep", null);
        MainActivity activity = startMain();

        taskRow(activity, "sweep").performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateTaskActivity.class.getName(), started.getComponent().getClassName());
        // The edit screen gets the task's id in the taskID extra.
        assertEquals(task.getId(), started.getStringExtra("taskID"));
    }

    @Test
    public void calendarMarksTaskDaysAndATapScrollsTheListToThatDay() {
        Category home = category("Home");
        // Thirty days with one task each give one header and one row per day, so day n's header
        // sits at row 2(n-1) and day 30's at row 58.
        for (int i = 1; i <= 30; i++) {
            task(home, "task " + i, day(i));
        }
        task(category("Work"), "someday", null);
        MainActivity activity = startMain();

        activity.bottomNavigationView.setSelectedItemId(R.id.action_calendar);
        idle();
        CalendarPickerView calendar = activity.findViewById(R.id.calendar_view);
        assertTrue(calendar.isShown());
        // Only the 30 dated tasks mark the calendar, earliest first; the undated task marks none.
        assertEquals(30, calendar.getSelectedDates().size());
        assertEquals(day(1), calendar.getSelectedDates().get(0));

        RecyclerView list = activity.findViewById(R.id.recycler_view_task);
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        // Before the tap, day 30's header at row 58 is still below the visible rows.
        assertTrue(layoutManager.findLastVisibleItemPosition() < 58);

        cellOf(calendar, day(30)).performClick();
        idleFor(2000);
        assertFalse(calendar.isShown());
        assertTrue(list.isShown());
        assertTrue(layoutManager.findLastVisibleItemPosition() >= 58);

        // With the list on a category that has no task that day, the tap only opens the list.
        select(activity.findViewById(R.id.spinnerCategory), 2);
        activity.bottomNavigationView.setSelectedItemId(R.id.action_calendar);
        idle();
        cellOf(activity.findViewById(R.id.calendar_view), day(1)).performClick();
        idleFor(2000);
        assertTrue(list.isShown());
    }

    /**
     * A geocoder that knows one address, that of 52.37, 4.89.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Dam Square");
            // Exact equality works because the test stores these same double values.
            return latitude == 52.37 && longitude == 4.89 ? Arrays.asList(address) : new ArrayList<>();
        }
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Gives the work that follows the selection 100 ms to run before the list is read.
        idleFor(100);
    }

    private static View cellOf(View calendar, Date day) {
        // isCurrentMonth skips the neighbouring months' days, which could carry the same date in
        // another month's grid.
        return find(calendar, view -> view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()
                && day.equals(dateOf(view.getTag())));
    }

    /**
     * The date of times-square's cell descriptor, a class outside its package cannot name.
     */
    private static Date dateOf(Object cell) {
        try {
            // getMethod finds the public getDate, but invoking it still fails without
            // setAccessible because the class that declares it is not public.
            java.lang.reflect.Method getDate = cell.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return (Date) getDate.invoke(cell);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
