/*
 * Feeds a RecyclerView list that mixes date section headers with task rows, and turns gestures on
 * the rows into database changes. Each BaseModel's isDate flag picks the row type.
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it and wires the
 * click, long-click and checkbox listeners. Selection state lives in the MultiChoiceHelper.
 * Completing or repeating a task writes through DatabaseHelper, reloads the list through the
 * fragment held by Constant.mainActivity, sends a broadcast to NotificationExpandReceiver and may
 * show an interstitial ad, whose display counter is shared in Constant.
 */
package com.selvonor.togolist.adapter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selvonor.togolist.R;
import com.selvonor.togolist.activity.UpdateTaskActivity;
import com.selvonor.togolist.helper.Constant;
import com.selvonor.togolist.helper.DatabaseHelper;
import com.selvonor.togolist.helper.DateUtils;
import com.selvonor.togolist.helper.MultiChoiceHelper;
import com.selvonor.togolist.helper.Preferences;
import com.selvonor.togolist.helper.Utils;
import com.selvonor.togolist.model.BaseModel;
import com.selvonor.togolist.model.DateModel;
import com.selvonor.togolist.model.Repeat;
import com.selvonor.togolist.model.Task;
import com.selvonor.togolist.receiver.AlarmReceiver;
import com.selvonor.togolist.receiver.NotificationExpandReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list of headers and tasks in display order. A null list gives an item count of zero.
     */
    private ArrayList<BaseModel> objects;
    DatabaseHelper db;
    public final MultiChoiceHelper multiChoiceHelper;
    /**
     * Stays null when ads have been removed, and showInterstitialAds checks for that before
     * anything else.
     */
    InterstitialAd mInterstitialAd;

    /**
     * The context must be an AppCompatActivity, because the selection helper is built on it and
     * the cast throws for any other context.
     */
    public TaskAdapter(Context context, ArrayList<BaseModel> objects, DatabaseHelper db, MultiChoiceHelper.MultiChoiceModeListener multiChoiceModeListener) {
        this.objects = objects;
        this.db = db;
        this.multiChoiceHelper = new MultiChoiceHelper((AppCompatActivity) context, this);
        this.multiChoiceHelper.setMultiChoiceModeListener(multiChoiceModeListener);

        // The ad starts loading here, only when the REMOVEADS preference is false or absent, so it
        // can be ready by the time a task is completed.
        boolean isRemoveAds = Preferences.readBoolean(context, "REMOVEADS", false);

        if (!isRemoveAds) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ads_in_done_task));
            mInterstitialAd.loadAd(adRequest);
        }


    }

    @Override
    public int getItemCount() {
        return objects != null ? objects.size() : 0;
    }

    public BaseModel getItem(int pos) {
        return objects.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever rows before it are
        // added or removed.
        return position;
    }

    /**
     * Only swaps the reference. The caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setObjects(ArrayList<BaseModel> objects) {
        this.objects = objects;
    }

    public MultiChoiceHelper getMultiChoiceHelper() {
        return this.multiChoiceHelper;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and tasks are type 1. onCreateViewHolder and onBindViewHolder branch
        // on the same two codes.
        return (objects.get(position).isDate ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType) {

            case 0: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_header_main_date, parent, false);
                return new DateViewHolder(view);
            }

            case 1: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowlayout_main, parent, false);
                return new TaskViewHolder(view);
            }
        }
        // Reached only for a view type other than 0 or 1.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        switch (holder.getItemViewType()) {
            case 0: {
                DateViewHolder dateViewHolder = (DateViewHolder) holder;

                DateModel obj = (DateModel) objects.get(position);
                // Yesterday and tomorrow are formatted with the same Constant.dateFormat as the
                // model's text date. Labels are therefore chosen by comparing strings
                // case-insensitively, not by comparing instants.
                Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DATE, -1);
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DATE, 1);
                String todayText = Constant.dateFormat.format(new Date());
                String yesterdayText = Constant.dateFormat.format(yesterday.getTime());
                String tomorrowText = Constant.dateFormat.format(tomorrow.getTime());


                TextView tvTitle = dateViewHolder.tvSectionTitle;

                // The checks run in order. A header flagged both no-date and late shows No Date,
                // and Late wins over Today. For example, a header whose text date equals today's
                // formatted string reads Today.
                if (obj.isNodate()) {
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    tvTitle.setText("No Date");
                } else if (obj.isLate()) {
                    tvTitle.setTextColor(Color.parseColor("#FF0000"));

                    tvTitle.setText("Late");
                } else if (todayText.equalsIgnoreCase(obj.getTextDate())) {
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    tvTitle.setText("Today");
                } else if (yesterdayText.equalsIgnoreCase(obj.getTextDate())) {
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    tvTitle.setText("Yesterday");
                } else if (tomorrowText.equalsIgnoreCase(obj.getTextDate())) {
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));

                    tvTitle.setText("Tomorrow");

                } else if (obj.getDate().after(new Date())) {
                    String dated = Utils.getDateDifferenceInDDMMYYYY(new Date(), obj.getDate());
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));

                    tvTitle.setText(dated + " again");

                } else {
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    tvTitle.setText(obj.getTextDate());
                }

                // Only a count above one takes the plural, so zero and one both read Task, as in
                // Today ( 1 Task ) or Late ( 3 Tasks ).
                if (obj.getTotalTasks() > 1) {
                    tvTitle.setText(tvTitle.getText() +
                            " ( " + obj.getTotalTasks() + " Tasks )");
                } else {
                    tvTitle.setText(tvTitle.getText() +
                            " ( " + obj.getTotalTasks() + " Task )");
                }



                // Any stored font size other than Normal selects the larger 18 sp text.
                if (Preferences.readString(context,Preferences.FONTSIZE,"Normal").equals("Normal")) {
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                // The alpha goes from hidden to visible and back, 50 ms each way after a 20 ms
                // start offset, for 10 repeats. Clearing the flag makes the header blink only on
                // the first bind after the flag was set.
                if (obj.isBlinking) {
                    final Animation animation = new AlphaAnimation(0, 1); // Change alpha from invisible to fully visible
                    animation.setDuration(50); // duration - 50 milliseconds
                    animation.setStartOffset(20);
                    animation.setRepeatMode(Animation.REVERSE); // alternate back and forth
                    animation.setRepeatCount(10); // Repeat animation 10 times

                    tvTitle.startAnimation(animation);

                    obj.isBlinking=false;
                }


                break;
            }

            case 1: {
                final TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
                final Task task = (Task) objects.get(position);

                ConstraintLayout constraintLayout = taskViewHolder.constraintLayout;
                TextView textViewTitle = taskViewHolder.textViewTitle;
                TextView textViewPlace = taskViewHolder.textViewPlace;
                final TextView textViewLocationInGoogleMaps = taskViewHolder.textViewLocationInGoogleMaps;
                TextView textViewDesc = taskViewHolder.textViewDesc;
                TextView textViewCategory = taskViewHolder.textViewCategory;
                final CheckBox checkBoxDoneUndone = taskViewHolder.checkBoxDoneUndone;


                // Selected rows get a grey fill on both the card and the item view. Unselected
                // rows reset both, which a recycled holder needs because it may still carry the
                // selected colours.
                if (multiChoiceHelper.isItemChecked(position)) {

                    constraintLayout.setBackgroundColor(Color.parseColor("#84939b"));
                    taskViewHolder.itemView.setBackgroundColor(Color.parseColor("#84939b"));

                } else {
                    constraintLayout.setBackgroundColor(Color.WHITE);
                    taskViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
                textViewTitle.setText(task.getTask());

                // The place line is shown only when it has non-blank text. Null, empty or
                // whitespace-only text hides it.
                if (task.getPlace() != null && !task.getPlace().trim().equals("")) {
                    textViewPlace.setVisibility(View.VISIBLE);
                    textViewPlace.setText(task.getPlace());
                } else {
                    textViewPlace.setVisibility(View.GONE);
                }

                // A zero latitude or a zero longitude counts as no location. Geocoder lookup
                // blocks, so it runs off the UI thread. Only the first address line is posted back
                // through Constant.mainActivity, and only while the holder still shows this task;
                // until then the field stays hidden.
                textViewLocationInGoogleMaps.setTag(task);
                if (task.getLatitude() != 0.0 && task.getLongitude() != 0.0) {
                    textViewLocationInGoogleMaps.setVisibility(View.GONE);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Geocoder geocoder = new Geocoder(context);
                                List<Address> addresses = geocoder.getFromLocation(task.getLatitude(), task.getLongitude(), 1);

                                // getFromLocation was asked for at most one result, so the first
                                // entry is the only candidate. An empty list posts nothing back.
                                final Address bestMatch = (addresses.isEmpty() ? null : addresses.get(0));
                                if (bestMatch != null) {
                                    Constant.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (textViewLocationInGoogleMaps.getTag() == task) {
                                                textViewLocationInGoogleMaps.setVisibility(View.VISIBLE);
                                                textViewLocationInGoogleMaps.setText(bestMatch.getAddressLine(0));
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // A lookup failure, such as an IOException from the geocoder, is
                                // only printed and leaves the field hidden.
                                e.printStackTrace();
                            }

                        }
                    });

                    thread.start();

                } else {
                    textViewLocationInGoogleMaps.setVisibility(View.GONE);
                }

                // The description line exists only for dated tasks.
                if (task.getDate() == null) {
                    textViewDesc.setVisibility(View.GONE);

                } else {
                    textViewDesc.setVisibility(View.VISIBLE);

                    // A task without a time shows only its day, followed by All Day.
                    if (!task.getTimeSet()) {
                        //with no hrs m and sec

                        textViewDesc.setText(Constant.dayMonthYearFormat.format(task.getDate())
                                + ", All Day");
                    } else {
                        if (DateUtils.isToday(task.getDate())) {
                            Date now = new Date();
                            // The seconds are signed and negative for a time already past;
                            // Math.abs strips the sign from both parts. A task at 15:30 seen at
                            // 13:10 gives total_seconds 8400, hrs 2 and mins 20, shown as 2 hours
                            // later. The same task at 12:45 gives -1500, hrs 0 and mins 25, shown
                            // as 25 minutes passed. When hrs is above zero, the leftover minutes
                            // are dropped.
                            long total_seconds = (task.getDate().getTime() - now.getTime()) / 1000;
                            int hrs = Math.abs((int) (total_seconds / 3600));
                            int mins = Math.abs((int) ((total_seconds % 3600) / 60));

                            if (task.getDate().after(new Date())) {
                                if (hrs > 0) {

                                    textViewDesc.setText(Constant.dateTimeDayMonthTimeFormat.format(task.getDate())
                                            + " ( " + hrs + " hours later )");
                                } else {
                                    textViewDesc.setText(Constant.dateTimeDayMonthTimeFormat.format(task.getDate())
                                            + " ( " + mins + " minutes later )");
                                }
                            } else {

                                if (hrs > 0) {

                                    textViewDesc.setText(Constant.dateTimeDayMonthTimeFormat.format(task.getDate())
                                            + " ( " + hrs + " hours passed )");
                                } else {
                                    textViewDesc.setText(Constant.dateTimeDayMonthTimeFormat.format(task.getDate())
                                            + " ( " + mins + " minutes passed )");
                                }
                            }

                        } else {

                            // Timed tasks on any other day show only the formatted date and time.
                            textViewDesc.setText(Constant.dateTimeDayMonthTimeFormat.format(task.getDate()));
                        }
                    }
                }

                // Every task must carry a category here, since its name is read directly.
                textViewCategory.setText(task.getCategory().getCategory());

                // Status 0 means not done, and any other value ticks the box.
                if (task.getStatus() == 0) {
                    checkBoxDoneUndone.setChecked(false);
                } else {
                    checkBoxDoneUndone.setChecked(true);
                }



                // A dated task due now or earlier turns the description red. Future tasks, and
                // undated ones whose line is hidden anyway, use black.
                if (task.getDate() != null && !task.getDate().after(new Date())) {
                    textViewDesc.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    textViewDesc.setTextColor(Color.parseColor("#000000"));
                }

                // The listeners capture the position passed to this bind. While any row is
                // selected, a tap toggles this row's selection. Otherwise the tap opens
                // UpdateTaskActivity with the task id under the taskID key.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (multiChoiceHelper.getCheckedItemCount() > 0) {
                            multiChoiceHelper.setItemChecked(position, !multiChoiceHelper.isItemChecked(position), true);
                        } else {

                            Task task = (Task) objects.get(position);


                            Intent intent = new Intent(context, UpdateTaskActivity.class);
                            intent.putExtra("taskID", task.getId());
                            context.startActivity(intent);


                        }
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Once a row is selected, a long press returns false so it is not
                        // consumed. Otherwise the long press marks this row checked in the helper.
                        if (multiChoiceHelper.getCheckedItemCount() > 0) {
                            return false;
                        }

                        if (position != RecyclerView.NO_POSITION) {
                            multiChoiceHelper.setItemChecked(position, true, true);
                        }

                        return true;
                    }
                });

                checkBoxDoneUndone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        Log.i("CustomAdapter", "position " + position);

                        // By the time this runs, the CheckBox has already toggled itself, so the
                        // task's stored status, not the box, decides the branch. An undone
                        // repeating task with a date asks first. Any other undone task is marked
                        // done at once, and a done task is made undone.
                        if (task.getStatus() == 0) {


                            if (task.getRepeat() != Repeat.NoRepeat && task.getDate() != null) {
                                if (task.getRepeat() != null) {

                                    // The checkbox view is built for every repeating task but
                                    // attached to the dialog only when the task has coordinates.
                                    // It starts checked and is read only together with
                                    // isCoordinateExist.
                                    View view = View.inflate(context, R.layout.checkbox_alert_repeat, null);


                                    final CheckBox checkBoxOpenGoogleMaps = view.findViewById(R.id.checkbox);

                                    checkBoxOpenGoogleMaps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        }
                                    });

                                    checkBoxOpenGoogleMaps.setChecked(true);

                                    checkBoxOpenGoogleMaps.setText("Open google maps after repeat or complete.");

                                    AlertDialog.Builder builder;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        builder = new AlertDialog.Builder(context,
                                                android.R.style.Theme_Material_Light_Dialog_Alert);
                                    } else {
                                        builder = new AlertDialog.Builder(context);
                                    }


                                    builder.setTitle("Repeat Task ?")
                                            .setMessage("The task will be on " + task.getRepeat().getNumVal() + " " + task.getRepeat().toString() + " again")
                                            .setView(task.isCoordinateExist() ? view : null)
                                            .setNegativeButton("Repeat", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    Log.i("CustomAdapter", "position " + position);
                                                    // Repeat moves the due date forward by the repeat
                                                    // count in the repeat's unit. WEEK_OF_MONTH adds
                                                    // whole weeks, so a count of 2 moves the task 14
                                                    // days later. The status stays undone, and a repeat
                                                    // value outside these four leaves the date
                                                    // unchanged.
                                                    Calendar calendar = Calendar.getInstance();
                                                    calendar.setTime(task.getDate());

                                                    if (task.getRepeat() == Repeat.Day) {
                                                        calendar.add(Calendar.DATE, task.getRepeat().getNumVal());
                                                    } else if (task.getRepeat() == Repeat.Week) {
                                                        calendar.add(Calendar.WEEK_OF_MONTH, task.getRepeat().getNumVal());
                                                    } else if (task.getRepeat() == Repeat.Month) {
                                                        calendar.add(Calendar.MONTH, task.getRepeat().getNumVal());
                                                    } else if (task.getRepeat() == Repeat.Year) {
                                                        calendar.add(Calendar.YEAR, task.getRepeat().getNumVal());
                                                    }

                                                    // The new date is saved before the reload, so the
                                                    // reloaded list and the alarm created below both see
                                                    // it.
                                                    task.setDate(calendar.getTime());

                                                    db.updateTask(task, task.getCategory());

                                                    Constant.mainActivity.listTasksFragment.reloadObjects();
                                                    TaskAdapter.this.notifyDataSetChanged();


                                                    // Only timed tasks get a new alarm for the new date.
                                                    if (task.getTimeSet()) {
                                                        Utils.createAlarmByTask(context, task);
                                                    }
                                                    Intent i = new Intent(context, NotificationExpandReceiver.class);
                                                    context.sendBroadcast(i);

                                                    if (task.isCoordinateExist() && checkBoxOpenGoogleMaps.isChecked()) {

                                                        // Locale.ENGLISH keeps a dot as the decimal
                                                        // separator, since a comma from another locale would
                                                        // break the geo: URI. Opening the map takes the
                                                        // place of the ad for this action.
                                                        String uri = String.format(Locale.ENGLISH, "geo:%f,%f", task.getLatitude(), task.getLongitude());

                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                                        context.startActivity(intent);
                                                    } else {
                                                        showInterstitialAds();
                                                    }
                                                }
                                            })
                                            .setPositiveButton("complete", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Complete cancels the pending alarm before marking
                                                    // the task done. cancel removes only an alarm whose
                                                    // PendingIntent matches, so the receiver class and
                                                    // request code here must equal those used when the
                                                    // alarm was set.
                                                    if (task.getTimeSet()) {
                                                        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                                                        Intent intentAlarm = new Intent(context.getApplicationContext(), AlarmReceiver.class);

                                                        alarmMgr.cancel(PendingIntent.getBroadcast(context.getApplicationContext(), Utils.generateIntFromUUID(task.getId(), 9), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
                                                    }
                                                    db.doneTask(task);

                                                    Constant.mainActivity.listTasksFragment.reloadObjects();
                                                    TaskAdapter.this.notifyDataSetChanged();


                                                    if (task.isCoordinateExist() && checkBoxOpenGoogleMaps.isChecked()) {

                                                        String uri = String.format(Locale.ENGLISH, "geo:%f,%f", task.getLatitude(), task.getLongitude());

                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                                        context.startActivity(intent);
                                                    } else {
                                                        showInterstitialAds();
                                                    }

                                                }
                                            })
                                            .setNeutralButton("Ignore", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The tap already ticked the box while the task
                                                    // stays undone, so Ignore flips the box back.
                                                    // Cancelling the dialog does the same but shows no
                                                    // ad.
                                                    checkBoxDoneUndone.setChecked(!checkBoxDoneUndone.isChecked());
                                                    showInterstitialAds();
                                                }
                                            })
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    checkBoxDoneUndone.setChecked(!checkBoxDoneUndone.isChecked());
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert);


                                    final AlertDialog alert = builder.create();

                                    // The dialog's buttons exist only once it is shown, so their
                                    // margins are set in the show listener. Each button gets a
                                    // 50-pixel right margin to space them apart.
                                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {

                                            //Set the button margins
                                            AlertDialog alertDialog = (AlertDialog) dialog;
                                            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                            Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.setMargins(0, 0, 50, 0);

                                            negativeButton.setLayoutParams(layoutParams);
                                            positiveButton.setLayoutParams(layoutParams);
                                            neutralButton.setLayoutParams(layoutParams);


                                        }
                                    });

                                    alert.show();
                                }
                            } else {
                                //UNDONE to DONE
                                if (task.getTimeSet()) {
                                    // This is the same alarm cancel as the dialog's Complete
                                    // choice, followed by done, reload and a possible ad.
                                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                                    Intent intentAlarm = new Intent(context.getApplicationContext(), AlarmReceiver.class);

                                    alarmMgr.cancel(PendingIntent.getBroadcast(context.getApplicationContext(), Utils.generateIntFromUUID(task.getId(), 9), intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
                                }

                                db.doneTask(task);
                                Constant.mainActivity.listTasksFragment.reloadObjects();
                                TaskAdapter.this.notifyDataSetChanged();
                                showInterstitialAds();
                            }
                        } else {
                            //DONE to UNDONE
                            db.unDoneTask(task);
                            Constant.mainActivity.listTasksFragment.reloadObjects();
                            TaskAdapter.this.notifyDataSetChanged();


                        }
                        // Runs after every branch. For the repeat dialog it runs right after the
                        // dialog opens, before any choice is made, and the Repeat choice sends its
                        // own broadcast as well.
                        Intent i = new Intent(context, NotificationExpandReceiver.class);
                        context.sendBroadcast(i);

                    }
                });


                // The same font rule as the header: anything but Normal gives 18 sp.
                if (Preferences.readString(context,Preferences.FONTSIZE,"Normal").equals("Normal")) {
                    textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textViewCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textViewCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }

                break;
            }

        }
    }

    /**
     * The null check short-circuits first, so with ads removed the counter never advances.
     */
    private void showInterstitialAds() {
        // Show an interstitial only every third call, once it has loaded
        if (mInterstitialAd != null && ++Constant.CountAdsenseWillBeenShown >= 3 && mInterstitialAd.isLoaded()) {
            // Reaching here means the counter, shared in Constant by all callers, has hit 3 or
            // more and the ad has loaded. Resetting before show starts the next count of three. If
            // the ad was not loaded, the counter keeps rising, so the next call with a loaded ad
            // shows it at once.
            Constant.CountAdsenseWillBeenShown = 0;
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

    }

    /**
     * Holds the task row's views, looked up once per inflated row so that binding does not search
     * the view tree again.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout constraintLayout;
        private TextView textViewTitle;
        private TextView textViewPlace;
        private TextView textViewLocationInGoogleMaps;
        private TextView textViewDesc;
        private TextView textViewCategory;
        private CheckBox checkBoxDoneUndone;

        public TaskViewHolder(View itemView) {
            super(itemView);

            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewPlace = itemView.findViewById(R.id.textViewPlaceRowLayout);
            textViewLocationInGoogleMaps = itemView.findViewById(R.id.textViewLocationRowLayout);
            textViewDesc = itemView.findViewById(R.id.textViewDesc);
            textViewCategory = itemView.findViewById(R.id.textViewCategory);
            checkBoxDoneUndone = itemView.findViewById(R.id.checkBoxDoneUndone);
        }
    }

    /**
     * Header holder, in which only the section title is looked up.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSectionTitle;
        private CheckBox checkBoxDoneUndone;

        public DateViewHolder(View itemView) {
            super(itemView);

            tvSectionTitle = itemView.findViewById(R.id.tvSectionTitle);
        }
    }

}
