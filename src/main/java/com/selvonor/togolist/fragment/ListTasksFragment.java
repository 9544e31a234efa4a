/*
 * Builds the main task list as one flat sequence of DateModel headers and Task rows, and shows it
 * through TaskAdapter in a RecyclerView. reloadObjects reads the tasks for the spinner choice:
 * all, one category or completed. It groups them under an overdue header, one header per upcoming
 * day and a no-date header, then rebuilds the spinner with "All Tasks" first and "Completed Tasks"
 * last. While Constant.mainActivity.expanded is set, it hands off to searchObjects.
 * scrollToListDate, called from the calendar tab, scrolls to a header and flags it to blink. A
 * multi-choice listener completes, restores or deletes the checked tasks and then reloads.
 */
package com.selvonor.togolist.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvonor.togolist.R;
import com.selvonor.togolist.adapter.CategorySpinnerAdapter;
import com.selvonor.togolist.adapter.TaskAdapter;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.helper.MultiChoiceHelper;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.model.BaseModel;
import com.selvonor.togolist.model.Category;
import com.selvonor.togolist.model.DateModel;
import com.selvonor.togolist.model.Task;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ListTasksFragment extends Fragment {

    public RecyclerView recyclerView;
    public TaskAdapter adapter;
    public LinearLayout linearLayoutCategory;

    public String searchTextTask;

    public DatabaseHelper db;

    /**
     * Holds headers and task rows in display order. The adapter receives this same list, so an
     * index here is an adapter position, which scrollToListDate and the action mode rely on.
     */
    ArrayList<BaseModel> objects;

    Spinner spinnerCategory;
    CategorySpinnerAdapter categorySpinnerAdapter;

    TextView textViewNoDataAvailable;

    /**
     * Counts onItemSelected calls on the category spinner. reloadObjects also reads it to tell the
     * first load's bare category list from the rebuilt one.
     */
    int checkSpinner = 0;

    public ListTasksFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper that onCreateView opened.
        db.closeDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_list_tasks, container, false);

        db = new DatabaseHelper(getActivity().getApplicationContext());

        recyclerView = layout.findViewById(R.id.recycler_view_task);
        textViewNoDataAvailable = layout.findViewById(R.id.empty_view);
        spinnerCategory = layout.findViewById(R.id.spinnerCategory);

        linearLayoutCategory = layout.findViewById(R.id.linearLayoutCategory);

        // The spinner starts with the bare category list. reloadObjects replaces it with the
        // wrapped list after it builds the task list.
        ArrayList<Category> listCategory = db.getAllCategories();
        categorySpinnerAdapter = new CategorySpinnerAdapter(getActivity().getApplicationContext(),
                listCategory);
        spinnerCategory.setAdapter(categorySpinnerAdapter);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection is fired by the spinner setup itself
                checkSpinner++;
                if (checkSpinner > 1)
                    reloadObjects();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // objects is still unset here. reloadObjects at the end of this method hands the adapter
        // the built list.
        adapter = new TaskAdapter(getActivity(), objects, db, new multiChoiceModeListener());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        reloadObjects();

        return layout;
    }

    /**
     * Reads the tasks for the current spinner choice, rebuilds objects and the spinner entries,
     * and shows or hides the empty view. While the search bar is expanded it runs the search
     * instead, so a reload does not replace the search results.
     */
    public void reloadObjects() {
        if (Constant.mainActivity.expanded) {
            searchObjects();
            return;
        }

        Log.e("ListTasksFragment", "reloadObjects");
        // After the first reload, the spinner holds "All Tasks" at position 0, the categories at
        // 1..n and "Completed Tasks" last. On the first load it holds only raw categories. That is
        // why the last position means Completed only once checkSpinner > 0. The chosen category
        // is read from the spinner itself, which may still list one deleted since.
        boolean isSelectCompleteTasks = checkSpinner > 0 && spinnerCategory.getSelectedItemPosition() == spinnerCategory.getAdapter().getCount()-1;
        // Any position above 0 counts as a category. The Completed position also passes this test,
        // but isSelectCompleteTasks is checked first below. On the first load, position 0 is a
        // real category, yet it still yields all tasks.
        boolean isSelectCategory = spinnerCategory.getSelectedItemPosition() > 0;
        List<Category> listCategory = db.getAllCategories();
        List<Task> myList = isSelectCompleteTasks?db.getAllTasksDone():(isSelectCategory?db.getAllTasksByCategory(((Category) categorySpinnerAdapter.getItem(spinnerCategory.getSelectedItemPosition())).getCategory()):db.getAllTasks());

        // Undated tasks are copied aside for the trailing no-date group and then removed, because
        // every later step reads getDate().
        ArrayList<Task> listWithoutDateTask = new ArrayList<>();

        for (int i = 0; i < myList.size(); i++)
            if (myList.get(i).getDate() == null) {
                listWithoutDateTask.add(myList.get(i));
            }

        for (Iterator<Task> iterator = myList.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            if (task.getDate() == null) {
                iterator.remove();
            }
        }

        // A task without a set time is moved to 23:59:59 of its day, which this method does not
        // save, so it counts as upcoming for the whole day. For example, a task dated today at
        // 00:00 with no time, checked at 3 PM, becomes 23:59:59 and goes under today's header
        // instead of the late group.
        for (int i = 0; i < myList.size(); i++) {
            if (!myList.get(i).getTimeSet()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(myList.get(i).getDate());
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                myList.get(i).setDate(calendar.getTime());
            }
        }

        objects = new ArrayList<>();

        String date;
        ArrayList<String> listDateShow = new ArrayList<>();
        ArrayList<Task> listDateShowDate = new ArrayList<>();
        ArrayList<Task> lateTimeTasks = new ArrayList<>();

        // After sorting, tasks later than now go to the day groups and have their formatted dates
        // collected for headers. Tasks at or before now go to the late group in sorted order.
        Collections.sort( myList, Task.TaskTimeComparator );
        for (int i = 0; i < myList.size(); i++) {
            if (myList.get(i).getDate().after(new Date())) {
                date = Constant.dateFormat.format(myList.get(i).getDate());
                listDateShow.add(date);
                listDateShowDate.add(myList.get(i));
            } else {
                lateTimeTasks.add(myList.get(i));
            }
        }
        // Duplicate date strings collapse to one header per distinct string; each is parsed back
        // into a DateModel and sorted. A string that fails to parse is only logged and gets no
        // header, so its tasks are left out of the list.
        ArrayList<String> list = Utils.removeDuplicates(listDateShow);
        ArrayList<DateModel> listWithDateOnly = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                listWithDateOnly.add(new DateModel(Constant.dateFormat.parse(list.get(i))));
            } catch (ParseException e) {
                Log.e("", e.getLocalizedMessage());
            }
        }
        Collections.sort(listWithDateOnly, DateModel.DateModelComparator);

        // The late group comes first. Its header takes the date of the first late task in sorted
        // order and the size of the group.
        if (lateTimeTasks.size() > 0) {
            DateModel dateModel = new DateModel(lateTimeTasks.get(0).getDate());
            dateModel.setLate(true);
            dateModel.setTotalTasks(lateTimeTasks.size());
            objects.add(dateModel);
            for (int i = 0; i < lateTimeTasks.size(); i++) {
                objects.add(lateTimeTasks.get(i));
            }
        }

        // Each day header is followed by the tasks whose date, formatted with Constant.dateFormat,
        // equals the header's getTextDate() ignoring case. The matches keep myList's sorted order
        // and are counted into the header.
        for (int i = 0; i < listWithDateOnly.size(); i++) {
            DateModel dateModel = listWithDateOnly.get(i);
            String myDate = dateModel.getTextDate();

            objects.add(dateModel);
            int totalTasks = 0;

            for (int j = 0; j < listDateShowDate.size(); j++) {
                if (myDate.equalsIgnoreCase(Constant.dateFormat.format(listDateShowDate.get(j).getDate()))) {
                    objects.add(listDateShowDate.get(j));
                    totalTasks++;
                }
            }
            dateModel.setTotalTasks(totalTasks);
        }

        // The no-date group goes last, under a header built without a date.
        if (listWithoutDateTask.size() > 0) {
            DateModel dateModel = new DateModel();
            dateModel.setNodate(true);
            dateModel.setTotalTasks(listWithoutDateTask.size());
            objects.add(dateModel);
            for (int i = 0; i < listWithoutDateTask.size(); i++) {
                objects.add(listWithoutDateTask.get(i));
            }
        }

        // If the spinner's current entry names no existing category, such as a deleted one, the
        // selection is reset to 0; the Completed entry is exempt. An actual change of position
        // fires onItemSelected, which reloads again.
        if (listCategory.size() > 0) {
            String selectedCategory = ((Category) categorySpinnerAdapter.getItem(spinnerCategory.getSelectedItemPosition())).getCategory();
            Boolean searchCategory = false;

            for (int i = 0; i < listCategory.size(); i++)
                if (selectedCategory.equalsIgnoreCase(listCategory.get(i).getCategory()))
                    searchCategory = true;

            if (!searchCategory && !isSelectCompleteTasks)
                spinnerCategory.setSelection(0);
        }

        adapter.setObjects(objects);
        adapter.notifyDataSetChanged();

        // The spinner is rebuilt on every reload from a fresh category list: "All Tasks" with
        // every task at position 0, the categories next, and "Completed Tasks" with the done tasks
        // last. With three categories this gives five entries, and position 4, count minus 1, is
        // the Completed entry here and in onCreateActionMode.
        List<Category> spinnerCategories = db.getAllCategories();
        Category allTasks = new Category(Utils.generateRandomBasedUUID(), "All Tasks");
        allTasks.setTasks(db.getAllTasks());
        Category completedTasks = new Category(Utils.generateRandomBasedUUID(), "Completed Tasks");
        completedTasks.setTasks(db.getAllTasksDone());
        spinnerCategories.add(0, allTasks);
        spinnerCategories.add(spinnerCategories.size(), completedTasks);
        categorySpinnerAdapter.setObjects(spinnerCategories);
        categorySpinnerAdapter.notifyDataSetChanged();

        // The empty view replaces the list when no header or task was built.
        if (objects.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            textViewNoDataAvailable.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            textViewNoDataAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the tasks matching searchTextTask as plain rows, without date headers or a category
     * filter, so objects holds only Task items during a search.
     */
    public void searchObjects() {
        Log.e("ListTasksFragment", "searchObjects");
        List<Task> myList = db.searchTasks(searchTextTask);
        objects = new ArrayList<>();
        for (int i = 0; i < myList.size(); i++) {
            objects.add(myList.get(i));
        }
        adapter.setObjects(objects);
        adapter.notifyDataSetChanged();
    }

    /**
     * A date earlier than now, including an earlier moment of today, scrolls to position 0, but
     * only when that row is a header. A later date scrolls to the first day header on the same
     * calendar day. If nothing matches, nothing happens. The target row is flagged to blink.
     */
    public void scrollToListDate(final Date date) {
        if (date.before(new Date())) {
            if (objects.size() > 0) {
                if (objects.get(0).isDate)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                manager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                                objects.get(0).isBlinking = true;
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                        }
                    }, 100);
            }
        } else {
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i).isDate) {
                    DateModel dateModel = (DateModel) objects.get(i);
                    // The late header may carry today's date and the no-date one has none.
                    if (dateModel.isLate() || dateModel.isNodate())
                        continue;

                    // Headers are matched by day of year and year, so the time of day in either
                    // date does not matter.
                    Calendar cal1 = Calendar.getInstance();
                    Calendar cal2 = Calendar.getInstance();
                    cal1.setTime(dateModel.getDate());
                    cal2.setTime(date);

                    boolean sameDay = cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
                    if (sameDay) {
                        final int index = i;
                        Log.e("ListTasksFragment", "scroll index " + index);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                    manager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), index);
                                    objects.get(index).isBlinking = true;
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            }
                        }, 100);
                        // Only the first matching header is scrolled to.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Drives the contextual action bar for multi-select. Its menu depends on the spinner choice,
     * it shows the main activity's select-all bar while active, and each action works on the tasks
     * checked in the adapter.
     */
    private class multiChoiceModeListener implements MultiChoiceHelper.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            // After a reload the last spinner position is "Completed Tasks", so the completed view
            // gets list_select_menu2 and every other view gets list_select_menu.
            if (spinnerCategory.getSelectedItemPosition() == spinnerCategory.getAdapter().getCount()-1)
                inflater.inflate(R.menu.list_select_menu2, menu);
            else
                inflater.inflate(R.menu.list_select_menu, menu);
            Constant.mainActivity.relativeLayoutSelectDeselectAll.setVisibility(View.VISIBLE);
            // While the search bar is expanded, the bottom navigation is shown during the action
            // mode and hidden again in onDestroyActionMode.
            if (Constant.mainActivity.expanded)
                Constant.mainActivity.bottomNavigationView.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Each checked adapter position is read back from the adapter and cast to Task.
            // Entries in the sparse array that hold false are skipped.
            SparseBooleanArray checked = adapter.getMultiChoiceHelper().getCheckedItemPositions();
            final ArrayList<Task> tasks = new ArrayList<Task>();
            if(checked != null)
                for(int i = 0; i < checked.size(); i++){
                    if(checked.valueAt(i)){
                        int position = checked.keyAt(i);
                        tasks.add((Task) adapter.getItem(position));
                    }
                }
            switch (item.getItemId()) {
                // These actions take effect at once. They mark each checked task done or not done
                // through the database, finish the action mode and then reload the list.
                case R.id.completeTasks:
                    for (int i = 0; i < tasks.size(); i++)
                        db.doneTask(tasks.get(i));

                    Toast.makeText(getActivity().getApplicationContext(), "Complete "+tasks.size()+" Tasks", Toast.LENGTH_SHORT).show();
                    mode.finish();
                    reloadObjects();
                    return true;
                case R.id.undoTasks:
                    for (int i = 0; i < tasks.size(); i++)
                        db.unDoneTask(tasks.get(i));

                    Toast.makeText(getActivity().getApplicationContext(), "Undo "+tasks.size()+" Tasks", Toast.LENGTH_SHORT).show();
                    mode.finish();
                    reloadObjects();
                    return true;
                // Any other menu item is treated as delete and only asks for confirmation. tasks
                // is final so the positive button can delete the same selection later.
                default:
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(getContext());
                    }
                    // The title and message depend on the count: one task gives "Delete 1 Task"
                    // and three give "Delete 3 Tasks". The toast after deleting always says
                    // "Tasks".
                    builder.setTitle(tasks.size()>1?"Delete " + tasks.size() + " Tasks":"Delete " + tasks.size() + " Task")
                            .setMessage(tasks.size()>1?"Are you sure want to delete these tasks ?":"Are you sure want to delete this task ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    for (int i = 0; i < tasks.size(); i++)
                                        db.deleteTask(tasks.get(i));
                                    Toast.makeText(getActivity().getApplicationContext(), "Delete "+tasks.size()+" Tasks", Toast.LENGTH_SHORT).show();
                                    mode.finish();
                                    reloadObjects();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                // Cancelling deletes nothing and leaves the action mode open.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    AlertDialog alert = builder.create();
                    // The negative button is adjusted in onShow because AlertDialog creates its
                    // buttons only when it is shown. It gets a 50 pixel right margin.
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            Button negativeButton = ((AlertDialog) arg0).getButton(AlertDialog.BUTTON_NEGATIVE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0,0,50,0);
                            negativeButton.setLayoutParams(params);
                        }
                    });
                    alert.show();
                    return true;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reverses the visibility changes made in onCreateActionMode.
            Constant.mainActivity.relativeLayoutSelectDeselectAll.setVisibility(View.GONE);
            if (Constant.mainActivity.expanded)
                Constant.mainActivity.bottomNavigationView.setVisibility(View.GONE);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // With no items checked, only the subtitle is cleared, so the title keeps its last
            // count. One item gives "1 SELECTED" and five give "5 SELECTED".
            final int checkedCount = adapter.getMultiChoiceHelper().getCheckedItemCount();
            switch (checkedCount) {
                case 0:
                    mode.setSubtitle(null);
                    break;
                case 1:
                    mode.setTitle("1 SELECTED");
                    break;
                default:
                    mode.setTitle("" + checkedCount + " SELECTED");
                    break;
            }
        }

    }

}
