/*
 * Shows a calendar that spans the dates of the dated tasks and marks each of those dates as
 * selected; tapping such a day jumps to the task list. onCreateView reads all tasks through
 * DatabaseHelper, drops undated ones and sorts the rest, then uses the first and last dates as the
 * range ends. A tap on a day that holds a task selects the list tab of Constant.mainActivity and
 * then calls its listTasksFragment.scrollToListDate. reloadFragment reruns onCreateView so the
 * calendar picks up database changes.
 */
package com.selvonor.togolist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.savvi.rangedatepicker.CalendarPickerView;
import com.selvonor.togolist.R;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.helper.Preferences;
import com.selvonor.togolist.model.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarFragment extends Fragment {

    CalendarPickerView calendar;

    public DatabaseHelper db;

    public CalendarFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_calendar, container, false);

        db = new DatabaseHelper(getActivity().getApplicationContext());
        List<Task> tasks = db.getAllTasks();

        TextView textViewDateToday = layout.findViewById(R.id.textViewDateToday);
        String dateToday = "Today : " + Constant.dayMonthYearFormat.format(new Date());
        textViewDateToday.setText(dateToday);

        // Undated tasks are removed first because the range ends and the click handler both pass
        // task dates to Calendar.setTime, which cannot take null.
        for (Iterator<Task> iterator = tasks.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            if (task.getDate() == null) {
                iterator.remove();
            }
        }

        ArrayList<Date> dates = new ArrayList<>();
        // The range code below takes entry 0 as the start and the last entry as the end, so it
        // depends on this sort with Task.TaskTimeComparator.
        Collections.sort( tasks, Task.TaskTimeComparator );
        for ( int i = 0; i < tasks.size(); i++ )
            dates.add( tasks.get( i ).getDate() );

        calendar = layout.findViewById(R.id.calendar_view);

        if (dates.size()>0) {
            Calendar rangeEnd = Calendar.getInstance();
            Calendar rangeStart = Calendar.getInstance();
            rangeStart.setTime(dates.get(0));
            rangeEnd.setTime(dates.get(dates.size()-1));
            // The end is pushed one day past the latest task date so that day lies inside the
            // range given to the picker.
            rangeEnd.add(Calendar.DATE, 1);

            Locale locale = Locale.US;
            // The picker takes its first weekday from the locale, so the stored preference is
            // turned into a locale: "Saturday" gives en-DZ, "Sunday" or a missing value gives US,
            // and any other string, such as "Monday", gives UK.
            String firstDay = Preferences.readString(layout.getContext(), Preferences.FIRSTDAYOFTHEWEEK, "Sunday");
            if (firstDay.equalsIgnoreCase("Saturday"))
                locale = new Locale("en", "DZ");
            else if (firstDay.equalsIgnoreCase("Sunday"))
                locale = Locale.US;
            else
                locale = Locale.UK;

            calendar.init(rangeStart.getTime(), rangeEnd.getTime(), TimeZone.getDefault(), locale,
                    new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()))
                    .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                    .withSelectedDates(dates);
        } else {
            // With no dated tasks, the range starts and ends at the current time and nothing is
            // selected.
            calendar.init(new Date(), new Date(),
                    new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()))
                    .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                    .withSelectedDates(dates);
        }

        // A tap matches a task by calendar day only. A task at 2:30 PM on 5 March matches a tap on
        // 5 March whatever time the cell holds, but 5 March of another year does not match.
        calendar.setCellClickInterceptor(new CalendarPickerView.CellClickInterceptor() {
            @Override
            public boolean onCellClicked(final Date dateFinal) {
                for ( int i = 0; i < tasks.size(); i++ ) {
                    Calendar cal1 = Calendar.getInstance();
                    Calendar cal2 = Calendar.getInstance();
                    cal1.setTime(tasks.get(i).getDate());
                    cal2.setTime(dateFinal);
                    boolean sameDay = cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
                    if ( sameDay ) {
                        Constant.mainActivity.bottomNavigationView.setSelectedItemId(R.id.action_list);
                        // The scroll is posted 500 ms after the tab switch and passes the tapped
                        // cell's date, not the task's date.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Constant.mainActivity.listTasksFragment.scrollToListDate(dateFinal);
                            }
                        }, 500);
                        // Several tasks can share a day; stopping at the first match posts only
                        // one scroll.
                        break;
                    }
                }
                return true;
            }
        });

        return layout;
    }

    /**
     * Detaching and reattaching rebuilds the fragment's view, which reruns onCreateView and so
     * reads the tasks again. commitAllowingStateLoss lets the commit go through even after the
     * activity state was saved.
     */
    public void reloadFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commitAllowingStateLoss();
    }
}
