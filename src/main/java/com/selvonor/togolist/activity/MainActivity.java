/*
 * Hosts the task list and calendar fragments in one container and switches between them by hiding
 * one and showing the other, so neither is rebuilt on a switch. While the search item is expanded,
 * each query change is written into the list fragment, which is then reloaded; collapsing restores
 * the bottom navigation and reloads the list. onResume reloads the list, applies the
 * keep-screen-on preference and broadcasts to NotificationExpandReceiver each time the screen
 * returns. The select and deselect all buttons drive the list adapter's MultiChoiceHelper.
 */
package com.selvonor.togolist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvonor.togolist.R;
import com.selvonor.togolist.fragment.CalendarFragment;
import com.selvonor.togolist.fragment.ListTasksFragment;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.MultiChoiceHelper;
import com.selvonor.togolist.helper.Preferences;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.receiver.NotificationExpandReceiver;
import com.selvonor.togolist.service.SoundService;

/**
 * Launcher: the task list and the calendar under a bottom navigation, with search in the action
 * bar and the select / deselect all bar of the list's action mode.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * True while the search item is expanded; the list then shows search results.
     */
    public boolean expanded = false;
    public RelativeLayout relativeLayoutSelectDeselectAll;
    public BottomNavigationView bottomNavigationView;
    public ListTasksFragment listTasksFragment;
    /**
     * Looked up again by its tag "calendar" after recreation, like the list fragment with "list".
     */
    CalendarFragment calendarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.mainActivity = this;
        setContentView(R.layout.activity_main);

        relativeLayoutSelectDeselectAll = findViewById(R.id.relativeLayoutSelectDeselectAll);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On a fresh start both fragments are created and added with the calendar hidden; after
        // recreation the fragment manager has restored them, so they are found by tag, and adding
        // them again would stack duplicates in the container.
        if (savedInstanceState == null) {
            listTasksFragment = new ListTasksFragment();
            calendarFragment = new CalendarFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, listTasksFragment, "list")
                    .add(R.id.fragment_container, calendarFragment, "calendar")
                    .hide(calendarFragment)
                    .commitNow();
        } else {
            listTasksFragment = (ListTasksFragment) fragmentManager.findFragmentByTag("list");
            calendarFragment = (CalendarFragment) fragmentManager.findFragmentByTag("calendar");
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.action_calendar) {
                    getSupportFragmentManager().beginTransaction().hide(listTasksFragment).show(calendarFragment).commitNow();
                    // The calendar is reloaded each time it is shown, so changes made while it was
                    // hidden appear.
                    calendarFragment.reloadFragment();
                } else {
                    getSupportFragmentManager().beginTransaction().hide(calendarFragment).show(listTasksFragment).commitNow();
                }
                // Returning true marks the tapped item as selected in the bar.
                return true;
            }
        });

        findViewById(R.id.buttonSelectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllTasks(true);
            }
        });
        findViewById(R.id.buttonDeselectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllTasks(false);
            }
        });

        Utils.requestAppPermissions(this, this);

        // AlarmReceiver's notification opens this screen with the extra: its sound stops here.
        if (getIntent().getBooleanExtra("isFromNotification", false)) {
            Intent stopSoundIntent = new Intent(this, SoundService.class);
            stopSoundIntent.setAction("ACTION_STOP_PLAYBACK");
            startService(stopSoundIntent);
        }
    }

    /**
     * Checks or unchecks every task row; date headers are never checked.
     */
    private void checkAllTasks(boolean checked) {
        MultiChoiceHelper multiChoiceHelper = listTasksFragment.adapter.getMultiChoiceHelper();
        for (int i = 0; i < listTasksFragment.adapter.getItemCount(); i++) {
            // Positions cover date headers and task rows alike; with rows [date, task, task, date,
            // task], positions 1, 2 and 4 are set.
            if (!listTasksFragment.adapter.getItem(i).isDate) {
                multiChoiceHelper.setItemChecked(i, checked, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so tasks added or edited in CreateTaskActivity or
        // UpdateTaskActivity show up.
        listTasksFragment.reloadObjects();

        // Keep-screen-on counts as true while the preference has never been written.
        if (Preferences.readBoolean(this, Preferences.KEEPSCREENON, true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        sendBroadcast(new Intent(this, NotificationExpandReceiver.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                expanded = true;
                // The bottom navigation is hidden while searching, so the view cannot be switched
                // mid-search.
                bottomNavigationView.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                expanded = false;
                bottomNavigationView.setVisibility(View.VISIBLE);
                // With expanded back to false, this reload makes the list leave its search
                // results.
                listTasksFragment.reloadObjects();
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the same search as typing.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Query changes that arrive while the item is collapsed are ignored.
                if (expanded) {
                    listTasksFragment.searchTextTask = newText;
                    listTasksFragment.reloadObjects();
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            startActivity(new Intent(this, CreateTaskActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_category) {
            startActivity(new Intent(this, CategoryActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        // Items not handled here, such as the home button, go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
