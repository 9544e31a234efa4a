package com.selvonor.togolist.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selvonor.togolist.model.Task;
import com.selvonor.togolist.receiver.AlarmReceiver;

import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class Utils {

    public static  <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {

        // Create a new LinkedHashSet
        Set<T> set = new LinkedHashSet<>();

        // Add the elements to set
        set.addAll(list);

        // Clear the list
        list.clear();

        // add the elements of set
        // with no duplicates to the list
        list.addAll(set);

        // return the list
        return list;
    }

    public static String generateRandomBasedUUID(){
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isValidSQLite(String fileName){
        File f = new File(fileName);
        if (f.exists() && f.canRead()) {
            try {
                FileReader fr = new FileReader(f);
                char[] c = new char[16];
                fr.read(c, 0, 16);
                String s = String.valueOf(c);
                fr.close();
                if (s.equals("SQLite format 3\u0000")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static String getDateDifferenceInDDMMYYYY(Date startDate, Date endDate) {
        Calendar startDateC = Calendar.getInstance();
        Calendar endDateC = Calendar.getInstance();
        startDateC.setTime(startDate);
        endDateC.setTime(endDate);
        System.out.println(startDateC.getActualMaximum(Calendar.DAY_OF_MONTH));

        int increm = 0, years = 0, months = 0, days = 0;

        // Borrow a month when the end day lies before the start day
        if (startDateC.get(Calendar.DAY_OF_MONTH) > endDateC.get(Calendar.DAY_OF_MONTH)) {
            increm = startDateC.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        System.out.println("increment" + increm);
        if (increm != 0) {
            days = (endDateC.get(Calendar.DAY_OF_MONTH) + increm) - startDateC.get(Calendar.DAY_OF_MONTH);
            increm = 1;
        } else {
            days = endDateC.get(Calendar.DAY_OF_MONTH) - startDateC.get(Calendar.DAY_OF_MONTH);
        }

        if ((startDateC.get(Calendar.MONTH) + increm) > endDateC.get(Calendar.MONTH)) {
            months = (startDateC.get(Calendar.MONTH) + increm) - endDateC.get(Calendar.MONTH);
            months = 12 - months;
            increm = 1;
        } else {
            months = endDateC.get(Calendar.MONTH) - (startDateC.get(Calendar.MONTH) + increm);
            increm = 0;
        }

        years = endDateC.get(Calendar.YEAR) - (startDateC.get(Calendar.YEAR) + increm);

        String dateString = "";

        // We do the concatenation here so as to make the process cleaner
        if (years > 0) {
            dateString = years + " Years";
        }
        if (months > 0) {
            dateString = dateString.isEmpty() ?
                    dateString + months + " Months" :
                    dateString + "  " + months + " Months";
        }

        if (days > 0) {
            dateString = dateString.isEmpty() ?
                    dateString + days + " Days" :
                    dateString + "  " + days + " Days";
        }

        return dateString;
    }

    public static int generateIntFromUUID(String uuid, int lenInt) {
        uuid = uuid.replace("-", "");
        BigInteger bi = new BigInteger(uuid, 16);
        String paddedDigits = String.format("%040d", bi);
        return Integer.parseInt(paddedDigits.substring(0, lenInt + 1));
    }

    public static final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 1;

    public static void requestAppPermissions(Activity activity, Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (hasReadPermissions(context) && hasWritePermissions(context)) {
            return;
        }

        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE_REQUEST_CODE);
    }

    public static boolean hasReadPermissions(Context context) {
        return (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasWritePermissions(Context context) {
        return (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static AlertDialog setProgressDialog(Context context) {

        int llPadding = 30;
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(llPadding, llPadding, llPadding, llPadding);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        ll.setLayoutParams(llParam);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, llPadding, 0);
        progressBar.setLayoutParams(llParam);

        llParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;
        TextView tvText = new TextView(context);
        tvText.setText("Loading ...");
        tvText.setTextColor(Color.parseColor("#000000"));
        tvText.setTextSize(20);
        tvText.setLayoutParams(llParam);

        ll.addView(progressBar);
        ll.addView(tvText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(ll);

        AlertDialog progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (progressDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            progressDialog.getWindow().setAttributes(layoutParams);
        }
        return progressDialog;
    }

    public static void createAlarmByTask(Context ctx, Task task) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        Calendar calToday = Calendar.getInstance();
        calToday.setTime(today);
        cal.setTime(task.getDate());
        if(!cal.before(calToday)){
            Intent alarmIntent = new Intent(ctx, AlarmReceiver.class);
            alarmIntent.putExtra("notificationID", Utils.generateIntFromUUID(task.getId(), 9));
            alarmIntent.putExtra("taskID", task.getId());
            alarmIntent.putExtra("task", task.getTask());
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(ctx, Utils.generateIntFromUUID(task.getId(), 9), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmPendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmPendingIntent);
            }
        }
    }

}
