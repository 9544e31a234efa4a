/*
 * Renders a settings row with the title beside its content, and wires the row's click to the
 * setting its title names. Sound opens the system notification tone picker through the hosting
 * activity. Font Size and First day of week read a string preference into the content and open a
 * choice dialog that writes it back. Instagram and Creator open a profile, in the Instagram app
 * when it is installed and by a plain view intent otherwise.
 */
package com.selvonor.togolist.myinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvonor.togolist.R;
import com.selvonor.togolist.adapter.SettingArrayAdapter;
import com.selvonor.togolist.helper.Preferences;

/**
 * Title and content row. The title, matched ignoring case, picks the click action, and
 * getTitle/getContent read and write title and content.
 */
public class ListItemSettingHorizontal implements ItemSetting {
    /**
     * Both fields can be changed, but the row shows a change only after the adapter calls getView
     * again.
     */
    private String title;
    private String content;

    public ListItemSettingHorizontal(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getViewType() {
        return SettingArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.my_list_item_setting_horizontal, null);
        } else {
            view = convertView;
        }

        TextView titleTextView = view.findViewById(R.id.list_content1);
        final TextView contentTextView = view.findViewById(R.id.list_content2);

        // The passed content is set first, and the preference-backed branches below then overwrite
        // it with the stored value.
        titleTextView.setText(title);
        contentTextView.setText(content);

        if (title.equalsIgnoreCase("Sound")) {
            // Sound RingtoneAlarm
            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The picker's result goes to the hosting activity's onActivityResult with
                    // request code 5, so that activity has to handle it. The cast needs the
                    // inflater's context to be an Activity, or the click throws
                    // ClassCastException.
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                    // A null existing tone means the picker opens with no tone preselected.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    ((Activity) mView.getContext()).startActivityForResult(intent, 5);
                }
            });
        } else if (title.equalsIgnoreCase("Font Size")) {
            // Font Size
            String mValue = Preferences.readString(view.getContext(), Preferences.FONTSIZE, "Normal");
            // Any stored value other than Normal, ignoring case, is shown as Large, so an
            // unexpected value still displays one of the two choices.
            if (mValue.equalsIgnoreCase("Normal")) {
                contentTextView.setText("Normal");
            } else {
                contentTextView.setText("Large");
            }
            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final String[] items = new String[]{"Normal", "Large"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
                    builder.setTitle("Pick a size");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The index follows the items array: 0 writes Normal and any other
                            // index writes Large. The content text is updated directly because no
                            // rebind happens here.
                            if (item == 0) {
                                Preferences.writeString(mView.getContext(), Preferences.FONTSIZE, "Normal");
                                contentTextView.setText("Normal");
                            } else {
                                Preferences.writeString(mView.getContext(), Preferences.FONTSIZE, "Large");
                                contentTextView.setText("Large");
                            }
                        }
                    });
                    builder.show();
                }
            });
        } else if (title.equalsIgnoreCase("Instagram") || title.equalsIgnoreCase("Creator")) {
            // Instagram
            final View mView = view;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("InAppBilling", "Instagram clicked");

                    Uri uri = Uri.parse("http://instagram.com/_u/sampledev");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // The package limits the intent to the Instagram app. When that app is
                    // missing, startActivity throws ActivityNotFoundException and the catch opens
                    // the profile link with no package set.
                    intent.setPackage("com.instagram.android");
                    Activity mActivity = (Activity) mView.getContext();
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://instagram.com/sampledev")));
                    }
                }
            });
        } else if (title.equalsIgnoreCase("First day of week")) {
            // First Day of Week
            final View mView = view;
            // Sunday is shown while the preference has never been written.
            contentTextView.setText(Preferences.readString(view.getContext(), Preferences.FIRSTDAYOFTHEWEEK, "Sunday"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String[] items = new String[]{"Sunday", "Monday", "Saturday"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
                    builder.setTitle("First day of week");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Index 0 maps to Sunday, 1 to Monday and any other index to Saturday,
                            // in the order of the items array.
                            if (item == 0) {
                                Preferences.writeString(mView.getContext(), Preferences.FIRSTDAYOFTHEWEEK, "Sunday");
                                contentTextView.setText("Sunday");
                            } else if (item == 1) {
                                Preferences.writeString(mView.getContext(), Preferences.FIRSTDAYOFTHEWEEK, "Monday");
                                contentTextView.setText("Monday");
                            } else {
                                Preferences.writeString(mView.getContext(), Preferences.FIRSTDAYOFTHEWEEK, "Saturday");
                                contentTextView.setText("Saturday");
                            }
                        }
                    });
                    builder.show();
                }
            });
        } else { // Others
            // The listener is cleared because a recycled view may still hold the click action of
            // another titled row.
            view.setOnClickListener(null);
        }
        return view;
    }

}
