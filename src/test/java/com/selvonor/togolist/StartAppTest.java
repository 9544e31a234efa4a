/*
 * Seeds a new DatabaseHelper with one category and two tasks and starts MainActivity. Each visible
 * RecyclerView child is read as either a section header or a task title, and the text is compared
 * with the expected grouping. The decor view is then drawn into a bitmap, which gives real pixels
 * under native graphics mode, and saved as a PNG that must not be empty.
 */
package com.selvonor.togolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * The start: MainActivity run as the launcher, on a database with a category and two tasks.
 * Prints what the list shows and saves the window as target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startShowsTheGroupedList() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Category home = new Category("c1", "Home");
        db.createCategory(home);
        // A date one calendar day ahead falls under the Tomorrow header.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        db.createTask(task("t1", "Water the plants", tomorrow), new Category[]{home});
        // A null date puts the task under No Date, listed after the dated section.
        db.createTask(task("t2", "Call the bank", null), new Category[]{home});

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the queued main-looper work so the list is bound before its children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recycler_view_task);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header rows carry tvSectionTitle and task rows carry textViewTitle; a child with
            // neither would throw on the next line.
            TextView text = list.getChildAt(i).findViewById(R.id.tvSectionTitle);
            if (text == null) {
                text = list.getChildAt(i).findViewById(R.id.textViewTitle);
            }
            shown.append(text.getText()).append('\n');
        }
        System.out.println("To Go List shows:\n" + shown);
        // Each header shows its count in the form "Tomorrow ( 1 Task )".
        assertEquals("Tomorrow ( 1 Task )\nWater the plants\nNo Date ( 1 Task )\nCall the bank\n", shown.toString());

        View window = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; ARGB_8888 keeps full colour for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/main-activity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }

    /**
     * Builds an unsaved Task with only an id, text and date; a null date means the task has no
     * date.
     */
    private static Task task(String id, String text, Calendar date) {
        Task task = new Task();
        task.setId(id);
        task.setTask(text);
        task.setDate(date == null ? null : date.getTime());
        return task;
    }
}
