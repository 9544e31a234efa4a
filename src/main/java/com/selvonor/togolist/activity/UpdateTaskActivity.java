/*
 * Reuses CreateTaskActivity's form: once the base onCreate has built it, the stored task is loaded
 * and its values are copied into the fields, and saveTask writes the same Task object back under
 * its existing id instead of inserting a new one.
 */
package com.selvonor.togolist.activity;

import android.os.Bundle;

import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;

import java.util.Calendar;

/**
 * Edits the task whose id comes in the extra "taskID", on the form of CreateTaskActivity.
 */
public class UpdateTaskActivity extends CreateTaskActivity {

    Task task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        task = db.getTask(getIntent().getStringExtra("taskID"));
        // A missing or unknown id closes the screen before any field is touched.
        if (task == null) {
            finish();
            return;
        }

        editTextTask.setText(task.getTask());
        editTextPlace.setText(task.getPlace());
        // Selects the spinner row whose category id equals the task's category id.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId().equals(task.getCategory().getId())) {
                spinnerTaskCategory.setSelection(i);
            }
        }
        if (task.getDate() != null) {
            date = Calendar.getInstance();
            date.setTime(task.getDate());
            timeSet = task.getTimeSet();
            showDateTime();
        }
        // The ordinal matches the spinner position because the repeat spinner lists
        // Repeat.values() in declaration order.
        spinnerRepeat.setSelection(task.getRepeat().ordinal());
        if (task.getRepeat() != Repeat.NoRepeat) {
            editTextRepeatNumber.setText(String.valueOf(task.getRepeat().getNumVal()));
        }
    }

    @Override
    void saveTask() {
        // Id and status keep their stored values; readForm overwrites the other fields.
        if (!readForm(task)) {
            return;
        }
        db.updateTask(task, task.getCategory());
        finishSaved(task);
    }
}
