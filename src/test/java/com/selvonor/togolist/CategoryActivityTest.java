/*
 * Robolectric tests that drive CategoryActivity through its views and dialogs, checking the
 * database after each step and, in one case, MainActivity's spinner. The helpers act as the user:
 * chooseAction clicks a category row and picks an entry of the action list that opens (0 to
 * rename, 1 to delete), enterName fills and confirms the name dialog, and delete confirms the
 * delete dialog with a chosen button. Each helper ends with idle() before the test asserts. The
 * last test calls the database directly to move and remove link rows between tasks and categories.
 */
package com.selvonor.togolist;

import static com.selvonor.togolist.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvonor.togolist.activity.CategoryActivity;
import com.selvonor.togolist.activity.MainActivity;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Managing categories through CategoryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Test
    public void addRenameAndTheMainSpinnerShowsIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Building the activity registers it in Constant.categoryActivity.
        assertEquals(activity, Constant.categoryActivity);

        enterName(activity, null, "Home");
        ListView list = activity.findViewById(R.id.listViewCategory);
        assertEquals(1, list.getCount());
        assertEquals("Home", db().getAllCategories().get(0).getCategory());

        enterName(activity, 0, "House");
        assertEquals("House", db().getAllCategories().get(0).getCategory());

        // Pausing and resuming makes MainActivity reload its categories; the count of 3 is the one
        // category plus two fixed entries around it, just as two categories give 4 in
        // MainActivityTest.
        main.pause().resume();
        idle();
        Spinner spinner = main.get().findViewById(R.id.spinnerCategory);
        assertEquals("House", ((Category) spinner.getItemAtPosition(1)).getCategory());
        assertEquals(3, spinner.getCount());
    }

    @Test
    public void emptyAndTakenNamesAreRefused() {
        category("Home");
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();

        // A single space counts as an empty name and is refused with its own toast, and a name
        // already in use is refused with another.
        enterName(activity, null, " ");
        assertEquals("Category name is empty", ShadowToast.getTextOfLatestToast());
        enterName(activity, null, "Home");
        assertEquals("Category Home already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().getAllCategories().size());
    }

    @Test
    public void deleteWithOrWithoutItsTasks() {
        Category home = category("Home");
        Category work = category("Work");
        Task sweep = task(home, "sweep", null);
        Task report = task(work, "report", null);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewCategory);
        // Each row shows its category's task count in parentheses.
        assertEquals("Home (1)", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // The positive button deletes Home together with its task, so sweep is gone and only
        // report is counted.
        delete(activity, 0, DialogInterface.BUTTON_POSITIVE);
        assertNull(db().getTask(sweep.getId()));
        assertEquals(1, db().getTaskCount());

        // The neutral button deletes Work but keeps its task, so report is still counted while the
        // category list is empty.
        delete(activity, 0, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, db().getAllCategories().size());
        assertEquals(1, db().getTaskCount());
        assertEquals(0, list.getCount());
    }

    @Test
    public void linkRowsAreMovedAndDeletedInTheLinkTable() {
        Category home = category("Home");
        // A fixed id of "7" lets updateTaskCategory name the target category by number.
        Category work = new Category("7", "Work");
        db().createCategory(work);
        Task sweep = task(home, "sweep", null);

        // One link row moves from category 1, which Home is expected to hold here, to category 7.
        assertEquals(1, db().updateTaskCategory(1, 7));
        assertEquals("Work", db().getTask(sweep.getId()).getCategory().getCategory());
        db().deleteTaskCategory("1");
        assertNull(db().getTask(sweep.getId()));
        assertEquals(1, db().getTaskCount());
    }

    /**
     * Adds (position null) or renames the category at position through the name dialog.
     */
    private static void enterName(CategoryActivity activity, Integer position, String name) {
        if (position == null) {
            activity.findViewById(R.id.buttonAddCategory).performClick();
        } else {
            chooseAction(activity, position, 0);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by its current text: empty when adding, the category's
        // present name when renaming.
        EditText editText = (EditText) withText(dialog.getWindow().getDecorView(),
                position == null ? "" : db().getAllCategories().get(position).getCategory());
        editText.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void delete(CategoryActivity activity, int position, int button) {
        chooseAction(activity, position, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void chooseAction(CategoryActivity activity, int position, int action) {
        ListView list = activity.findViewById(R.id.listViewCategory);
        shadowOf(list).performItemClick(position);
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = actions.getListView();
        // Clicks the dialog's list item at index action, passing that index as both position and
        // id.
        items.performItemClick(items.getAdapter().getView(action, null, items), action, action);
        idle();
    }
}
