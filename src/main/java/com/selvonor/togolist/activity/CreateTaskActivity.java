/*
 * Collects a task's text, place, category, date, time and repeat rule from the form and stores it
 * as a new task. The date and time buttons write into the shared date Calendar and timeSet flag,
 * and showDateTime redraws both buttons from them. On save, readForm validates and copies the form
 * into a Task, saveTask gives it a new id and inserts it, and finishSaved arms the reminder and
 * closes the screen. UpdateTaskActivity pre-fills the same fields and overrides saveTask, so
 * readForm and finishSaved serve both screens.
 */
package com.selvonor.togolist.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvonor.togolist.R;
import com.selvonor.togolist.adapter.CategorySpinnerAdapter;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;
import com.selvonor.togolist.receiver.NotificationExpandReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The task form. A new task is saved here; UpdateTaskActivity fills the same form from a stored
 * task and saves it back.
 */
public class CreateTaskActivity extends AppCompatActivity {

    /**
     * These fields are package-visible so UpdateTaskActivity can fill them after this onCreate has
     * run.
     */
    DatabaseHelper db;
    /**
     * The same list the category spinner shows, so a spinner position indexes it directly.
     */
    ArrayList<Category> categories;

    EditText editTextTask;
    EditText editTextPlace;
    Spinner spinnerTaskCategory;
    Button buttonDate;
    Button buttonTime;
    Spinner spinnerRepeat;
    EditText editTextRepeatNumber;

    /**
     * The picked day (and time when timeSet), or null for a task without a date.
     */
    Calendar date;
    /**
     * Whether the user picked a time; false means an all-day task.
     */
    boolean timeSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        db = new DatabaseHelper(getApplicationContext());
        categories = db.getAllCategories();

        editTextTask = findViewById(R.id.editTextTask);
        editTextPlace = findViewById(R.id.editTextPlace);
        spinnerTaskCategory = findViewById(R.id.spinnerTaskCategory);
        buttonDate = findViewById(R.id.buttonDate);
        buttonTime = findViewById(R.id.buttonTime);
        spinnerRepeat = findViewById(R.id.spinnerRepeat);
        editTextRepeatNumber = findViewById(R.id.editTextRepeatNumber);

        spinnerTaskCategory.setAdapter(new CategorySpinnerAdapter(this, categories));
        spinnerRepeat.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Repeat.values()));

        buttonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the already picked day, or on today when there is none.
                final Calendar shown = date != null ? date : Calendar.getInstance();
                new DatePickerDialog(CreateTaskActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // A first date picked before any time starts at midnight, so an all-day
                        // task is stored at 00:00 of that day; a time picked earlier is kept.
                        if (date == null) {
                            date = Calendar.getInstance();
                            date.set(Calendar.HOUR_OF_DAY, 0);
                            date.set(Calendar.MINUTE, 0);
                        }
                        // Only year, month and day change here; hour and minute stay as they were.
                        date.set(year, month, dayOfMonth);
                        // Seconds and milliseconds are zeroed so the stored moment falls exactly
                        // on the minute.
                        date.set(Calendar.SECOND, 0);
                        date.set(Calendar.MILLISECOND, 0);
                        showDateTime();
                    }
                }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        buttonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar shown = date != null ? date : Calendar.getInstance();
                new TimePickerDialog(CreateTaskActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // A time alone sets the date to today.
                        if (date == null) {
                            date = Calendar.getInstance();
                        }
                        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        date.set(Calendar.MINUTE, minute);
                        date.set(Calendar.SECOND, 0);
                        date.set(Calendar.MILLISECOND, 0);
                        // Only the time picker sets this; picking a date never turns an all-day
                        // task into a timed one.
                        timeSet = true;
                        showDateTime();
                    }
                }, shown.get(Calendar.HOUR_OF_DAY), shown.get(Calendar.MINUTE), true).show();
            }
        });

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTask();
            }
        });
    }

    /**
     * timeSet only becomes true once date holds a value, so the time branch never formats a null
     * date.
     */
    void showDateTime() {
        buttonDate.setText(date == null ? "No date" : Constant.dayMonthYearFormat.format(date.getTime()));
        buttonTime.setText(timeSet ? Constant.timeFormat.format(date.getTime()) : "All Day");
    }

    /**
     * Reads the form into the task; false, with a Toast, when it cannot be saved.
     */
    boolean readForm(Task task) {
        String text = editTextTask.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Task is empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (categories.isEmpty()) {
            Toast.makeText(this, "Add a category first", Toast.LENGTH_SHORT).show();
            return false;
        }
        task.setTask(text);

        String place = editTextPlace.getText().toString().trim();
        // Coordinates are reset to 0,0 on every read, so a cleared place, or one the geocoder
        // cannot resolve, never keeps coordinates from an earlier read of the same task.
        task.setPlace(place);
        task.setLatitude(0);
        task.setLongitude(0);
        if (!place.isEmpty()) {
            try {
                // Asks the platform Geocoder for at most one match; the first match's latitude and
                // longitude are stored.
                List<Address> addresses = new Geocoder(this).getFromLocationName(place, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    task.setLatitude(addresses.get(0).getLatitude());
                    task.setLongitude(addresses.get(0).getLongitude());
                }
            } catch (Exception e) {
                // Any failure of the lookup is only logged; the task is still saved, with 0,0
                // coordinates.
                Log.e("CreateTaskActivity", "No coordinates for " + place, e);
            }
        }

        // The categories.isEmpty check above ensures the selected position exists.
        task.setCategory(categories.get(spinnerTaskCategory.getSelectedItemPosition()));
        task.setDate(date == null ? null : date.getTime());
        // A time is only stored as set when a date exists too.
        task.setTimeSet(date != null && timeSet);

        Repeat repeat = (Repeat) spinnerRepeat.getSelectedItem();
        if (repeat != Repeat.NoRepeat) {
            String number = editTextRepeatNumber.getText().toString();
            // An empty repeat count is taken as 1; NoRepeat leaves the count untouched.
            repeat.setNumVal(number.isEmpty() ? 1 : Integer.parseInt(number));
        }
        task.setRepeat(repeat);
        return true;
    }

    void saveTask() {
        Task task = new Task();
        if (!readForm(task)) {
            return;
        }
        // A new random UUID is the task's id; the status starts at 0.
        task.setId(Utils.generateRandomBasedUUID());
        task.setStatus(0);
        // The task is inserted with its one selected category, passed as a one-element array.
        db.createTask(task, new Category[]{task.getCategory()});
        finishSaved(task);
    }

    /**
     * Arms a timed task's alarm, refreshes the summary notification and closes the form.
     */
    void finishSaved(Task task) {
        // Undated and all-day tasks get no alarm.
        if (task.getDate() != null && task.getTimeSet()) {
            Utils.createAlarmByTask(this, task);
        }
        sendBroadcast(new Intent(this, NotificationExpandReceiver.class));
        finish();
    }
}
