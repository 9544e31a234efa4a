/*
 * Fills in CreateTaskActivity and UpdateTaskActivity through their views and their date and time
 * picker dialogs, then presses Save. The stored task is checked through the database, the
 * scheduled alarm and the main list. The last test shows that Save is refused when no category
 * exists, and again for blank text, leaving the form open with nothing stored.
 */
package com.selvonor.togolist;

import static com.selvonor.togolist.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.selvonor.togolist.activity.CreateTaskActivity;
import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.activity.UpdateTaskActivity;
import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Creating and editing a task through CreateTaskActivity and UpdateTaskActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFormTest {

    @Test
    public void createdTaskIsListedUnderItsDayWithAnAlarmAtItsTime() {
        // A category must exist before Save stores a task, as the last test shows.
        category("Home");
        CreateTaskActivity form = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.editTextTask)).setText("Dentist");
        ((EditText) form.findViewById(R.id.editTextPlace)).setText("Main Street 1");
        // Tomorrow at 09:30 is both the value picked in the dialogs and the expected stored date
        // and alarm time.
        Calendar when = Calendar.getInstance();
        when.setTime(day(1));
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);

        form.findViewById(R.id.buttonDate).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in both Calendar and DatePickerDialog, so the value passes
        // straight through.
        datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.buttonTime).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the picker callbacks update the form before Save reads it.
        idle();
        form.findViewById(R.id.buttonSave).performClick();

        assertTrue(form.isFinishing());
        Task saved = db().getAllTasks().get(0);
        assertEquals("Dentist", saved.getTask());
        assertEquals("Main Street 1", saved.getPlace());
        assertEquals(when.getTime(), saved.getDate());
        // Picking a time marks the task as timed, which is what gives it an alarm at that time.
        assertTrue(saved.getTimeSet());
        assertEquals(Repeat.NoRepeat, saved.getRepeat());
        // The alarm must fire at exactly the picked moment.
        assertEquals(when.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);

        MainActivity main = startMain();
        assertEquals(Arrays.asList("Tomorrow ( 1 Task )", "Dentist"), shownRows(main));
    }

    @Test
    public void updateSavesTheEditedTask() {
        Category home = category("Home");
        Category work = category("Work");
        Task task = task(home, "report", null);
        // UpdateTaskActivity loads the task named by the taskID extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateTaskActivity.class).putExtra("taskID", task.getId());
        UpdateTaskActivity form = Robolectric.buildActivity(UpdateTaskActivity.class, intent).setup().get();

        EditText text = form.findViewById(R.id.editTextTask);
        assertEquals("report", text.getText().toString());
        text.setText("monthly report");
        ((Spinner) form.findViewById(R.id.spinnerTaskCategory)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinnerRepeat)).setSelection(Repeat.Month.ordinal());
        ((EditText) form.findViewById(R.id.editTextRepeatNumber)).setText("3");
        form.findViewById(R.id.buttonSave).performClick();

        assertTrue(form.isFinishing());
        List<Task> tasks = db().getAllTasks();
        // Update overwrites the existing task rather than adding a second one.
        assertEquals(1, tasks.size());
        assertEquals("monthly report", tasks.get(0).getTask());
        assertEquals(work.getId(), tasks.get(0).getCategory().getId());
        assertEquals(Repeat.Month, tasks.get(0).getRepeat());
        assertEquals(3, tasks.get(0).getRepeat().getNumVal());
    }

    @Test
    public void emptyTextOrNoCategorySavesNothing() {
        CreateTaskActivity form = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.editTextTask)).setText("Dentist");
        // With no category, Save is refused before the text is checked.
        form.findViewById(R.id.buttonSave).performClick();
        assertEquals("Add a category first", ShadowToast.getTextOfLatestToast());

        category("Home");
        form = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.editTextTask)).setText("  ");
        form.findViewById(R.id.buttonSave).performClick();
        assertEquals("Task is empty", ShadowToast.getTextOfLatestToast());

        // A refused save keeps the form open.
        assertFalse(form.isFinishing());
        assertEquals(0, db().getTaskCount());
    }
}
